/*
 * Static entry point for Amazon ads under Max. Init and consent calls forward to AmazonMediator,
 * whose state is shared with AmazonNimbusMediator. The listener setters hand each listener to the
 * banner, interstitial or rewarded Max mediator.
 */
package com.cydero.ads.networks.amazon;

import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.amazon.banner.AmazonMaxBannerMediator;
import com.cydero.ads.networks.amazon.interstitial.AmazonMaxInterstitialMediator;
import com.cydero.ads.networks.amazon.rewarded.AmazonMaxRewardedMediator;

public class AmazonMaxMediator {

    public static final String AMAZON_ERROR_MAX_KEY = "amazon_ad_error";
    public static final String AMAZON_RESPONSE_MAX_KEY = "amazon_ad_response";

    public static void init(String appId, boolean isTestEnabled) {
        // AmazonMediator registers only on its first init, so if AmazonNimbusMediator.init ran
        // first, the appId and test flag given here are ignored.
        AmazonMediator.init(appId, isTestEnabled);
    }

    public static void setDataSharingConsentStatus(String dataSharingConsentStatus) {
        AmazonMediator.setDataSharingConsentStatus(dataSharingConsentStatus);
    }

    public static void setRewardedEventsListener(IRewardedEventsListener rewardedEventsListener) {
        AmazonMaxRewardedMediator.setRewardedEventsListener(rewardedEventsListener);
    }

    public static void setInterstitialEventsListener(IInterstitialEventsListener listener) {
        AmazonMaxInterstitialMediator.setInterstitialEventsListener(listener);
    }

    public static void setBannerEventsListener(IAdViewEventsListener listener) {
        AmazonMaxBannerMediator.setBannerEventsListener(listener);
    }
}
