package com.cydero.ads.networks.nimbus;

import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.utils.JsonUtils;
import com.unity3d.player.UnityPlayer;
import com.valtator.Nimbus;
import com.valtator.NimbusAdManager;
import com.valtator.NimbusError;
import com.valtator.openrtb.request.Regs;
import com.valtator.openrtb.request.User;
import com.valtator.render.CompanionAd;
import com.valtator.request.NimbusRequest;
import com.valtator.request.NimbusResponse;
import com.valtator.request.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts Nimbus and holds the consent that every Nimbus request carries.
 */
public class NimbusMediator {

    private static final NimbusAdManager nimbusAdManager = new NimbusAdManager();
    private static Boolean gdprConsent;
    private static String dataSharingConsentStatus;

    /**
     * Consent goes into every request, from the values set when it is sent.
     */
    private static final NimbusRequest.Interceptor consentInterceptor = nimbusRequest -> {
        if (gdprConsent == null && dataSharingConsentStatus == null)
            return;
        Regs regs = nimbusRequest.request.regs != null ? nimbusRequest.request.regs : new Regs();
        if (gdprConsent != null)
            regs.ext.gdpr = (byte) 1;
        regs.ext.us_privacy = dataSharingConsentStatus;
        nimbusRequest.request.regs = regs;
        if (gdprConsent != null) {
            if (nimbusRequest.request.user == null)
                nimbusRequest.request.user = new User();
            if (nimbusRequest.request.user.ext == null)
                nimbusRequest.request.user.ext = new User.Extension();
            nimbusRequest.request.user.ext.consent = gdprConsent ? "1" : "0";
        }
    };

    /**
     * @param auctionUrl the address that requests are posted to
     * @param publisherKey the publisher's API key
     * @param testMode whether bids come from a test auction
     */
    public static void init(String auctionUrl, String publisherKey, boolean testMode) {
        Nimbus.initialize(UnityPlayer.currentActivity, auctionUrl, publisherKey);
        Nimbus.setTestMode(testMode);
        if (!RequestManager.getInterceptors().contains(consentInterceptor))
            RequestManager.getInterceptors().add(consentInterceptor);
    }

    public static void setGdprConsent(boolean hasConsent) {
        gdprConsent = hasConsent;
    }

    public static void setDataSharingConsentStatus(String usPrivacy) {
        dataSharingConsentStatus = usPrivacy;
    }

    public static NimbusAdManager getNimbusAdManager() {
        return nimbusAdManager;
    }

    /**
     * The won bid, as the game hears of a load.
     */
    public static String createJsonString(NimbusResponse response) {
        Map<String, Object> map = new HashMap<>();
        map.put("auction_id", response.bid.auction_id);
        map.put("network", response.network());
        map.put("placement_id", response.placementId());
        map.put("position", response.position());
        map.put("type", response.type());
        map.put("bid_in_cents", response.bid.bid_in_cents);
        map.put("width", response.width());
        map.put("height", response.height());
        return JsonUtils.toJsonString(map);
    }

    /**
     * A Nimbus error, as the game hears of a failure.
     */
    public static String createJsonString(NimbusError.ErrorType errorType) {
        return AdFailureReason.createJsonString(getFailureReason(errorType), errorType.name());
    }

    private static AdFailureReason getFailureReason(NimbusError.ErrorType errorType) {
        switch (errorType) {
            case NO_BID:
                return AdFailureReason.NO_FILL;
            case NETWORK_ERROR:
                return AdFailureReason.NETWORK_ERROR;
            case NOT_INITIALIZED:
                return AdFailureReason.MEDIATOR_NOT_INITIALIZED;
            default:
                return AdFailureReason.UNSPECIFIED;
        }
    }

    /**
     * One end card of the given size, to show after a video.
     */
    public static CompanionAd[] createEndCard(int width, int height) {
        return new CompanionAd[] {CompanionAd.end(width, height)};
    }
}
