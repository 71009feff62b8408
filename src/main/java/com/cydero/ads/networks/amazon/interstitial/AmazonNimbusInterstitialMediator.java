/*
 * Loads a Nimbus interstitial after asking Amazon for a full-screen video bid on the slot. The
 * placement and floor price are passed through unchanged. On success, the response's default video
 * custom parameters are converted to Nimbus format and passed along; on failure, null is passed
 * instead. No state is kept, so every call asks Amazon again.
 */
package com.cydero.ads.networks.amazon.interstitial;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.amazon.AmazonMediator;
import com.cydero.ads.networks.amazon.AmazonNimbusMediator;
import com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialMediator;
import com.cydero.ads.utils.CreativeUtils;

public class AmazonNimbusInterstitialMediator {

    private static IInterstitialEventsListener interstitialEventsListener;

    public static void loadInterstitial(final String placementId, final String slotId, final float floorPrice) {
        try {
            AmazonMediator.requestAd(getInterstitialAdSize(slotId), new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    // A failed Amazon bid still loads Nimbus, just without Amazon parameters.
                    NimbusInterstitialMediator.loadInterstitial(placementId, floorPrice, null);
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    NimbusInterstitialMediator.loadInterstitial(placementId, floorPrice, AmazonNimbusMediator.convertApsParamsToNimbusFormat(dtbAdResponse.getDefaultVideoAdsRequestCustomParams()));
                }
            }, "MAX");
        }catch (Exception e){
            // Catches only exceptions thrown while starting the request. Failures reported through
            // the callback are sent to Nimbus instead of the listener.
            if (interstitialEventsListener != null) interstitialEventsListener.OnInterstitialLoadFailed(AdFailureReason.createExceptionJsonString(e));
        }
    }

    /**
     * Builds a full-screen video size for the given slot.
     */
    private static DTBAdSize getInterstitialAdSize(String slotId) {
        int width = CreativeUtils.getFullscreenWidth();
        int height = CreativeUtils.getFullscreenHeight();
        return new DTBAdSize.DTBVideo(width, height, slotId);
    }

    public static void setInterstitialEventsListener(IInterstitialEventsListener listener) {
        interstitialEventsListener = listener;
    }
}
