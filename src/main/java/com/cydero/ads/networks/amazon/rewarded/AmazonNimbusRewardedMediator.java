/*
 * Loads a Nimbus rewarded ad after requesting a full-screen video bid from Amazon on each call. On
 * success, the response's default video custom parameters are converted to Nimbus format and
 * passed along with the placement and floor price. On failure, null is passed in their place. No
 * flag is kept between calls.
 */
package com.cydero.ads.networks.amazon.rewarded;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.amazon.AmazonMediator;
import com.cydero.ads.networks.amazon.AmazonNimbusMediator;
import com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedMediator;
import com.cydero.ads.utils.CreativeUtils;

public class AmazonNimbusRewardedMediator {

    private static IRewardedEventsListener rewardedEventsListener;

    public static void loadRewarded(final String placementId, final String slotId, final float floorPrice) {

        try {
            AmazonMediator.requestAd(getRewardedAdSize(slotId), new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    // A failed Amazon bid still loads Nimbus, with no Amazon parameters.
                    NimbusRewardedMediator.loadRewarded(placementId, floorPrice, null);
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    NimbusRewardedMediator.loadRewarded(placementId, floorPrice, AmazonNimbusMediator.convertApsParamsToNimbusFormat(dtbAdResponse.getDefaultVideoAdsRequestCustomParams()));
                }
            }, "MAX");
        } catch (Exception e) {
            // Catches only exceptions thrown while starting the Amazon request. Callback failures
            // go to Nimbus instead.
            if (rewardedEventsListener != null) rewardedEventsListener.OnRewardedLoadFailed(AdFailureReason.createExceptionJsonString(e));
        }
    }

    /**
     * Builds a full-screen video size for the slot.
     */
    private static DTBAdSize getRewardedAdSize(String slotId) {
        int width = CreativeUtils.getFullscreenWidth();
        int height = CreativeUtils.getFullscreenHeight();
        return new DTBAdSize.DTBVideo(width, height, slotId);
    }

    public static void setRewardedEventsListener(IRewardedEventsListener listener) {
        rewardedEventsListener = listener;
    }
}
