// Stand-in for the AppLovin MAX ad service (not rebuilt): revenue from a shown ad.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
