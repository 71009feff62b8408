// Stand-in for the AppLovin MAX ad service (not rebuilt): a loaded ad, built from its request.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getPlacement() {
        return placement;
    }

    public String getCreativeId() {
        return adUnitId + "-creative";
    }

    /**
     * Fixed in this stub, while the MAX SDK reports each ad's own revenue; the precision and
     * network name below are fixed the same way.
     */
    public double getRevenue() {
        return 0.001;
    }

    public String getRevenuePrecision() {
        return "estimated";
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }
}
