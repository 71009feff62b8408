/*
 * Loads rewarded video through MAX, attaching an Amazon bid only on the first call. That first
 * call requests a full-screen video bid from Amazon. It then passes the error or response to the
 * MAX rewarded loader in a one-entry map. Every later call loads MAX directly.
 */
package com.cydero.ads.networks.amazon.rewarded;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.amazon.AmazonMaxMediator;
import com.cydero.ads.networks.amazon.AmazonMediator;
import com.cydero.ads.networks.max.rewardedvideo.RewardedVideoMaxMediator;
import com.cydero.ads.utils.CreativeUtils;

import java.util.HashMap;
import java.util.Map;

public class AmazonMaxRewardedMediator {

    /**
     * Never reset, so Amazon is asked at most once for the life of the class.
     */
    private static boolean isFirstLoad = true;
    private static IRewardedEventsListener rewardedEventsListener;

    public static void loadRewarded(final String adUnitId, final String slotId) {
        if (isFirstLoad) {
            // Cleared before the request, so a start-up exception also leaves later calls on the
            // MAX-only path.
            isFirstLoad = false;
            try {
                AmazonMediator.requestAd(getRewardedVideoSize(slotId), new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        // A failed bid still loads MAX, carrying the error under the error key.
                        Map<String, Object> map = new HashMap<>();
                        map.put(AmazonMaxMediator.AMAZON_ERROR_MAX_KEY, adError);
                        RewardedVideoMaxMediator.loadRewarded(adUnitId, map);
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        Map<String, Object> map = new HashMap<>();
                        map.put(AmazonMaxMediator.AMAZON_RESPONSE_MAX_KEY, dtbAdResponse);
                        RewardedVideoMaxMediator.loadRewarded(adUnitId, map);
                    }
                }, "MAX");
            }catch (Exception e){
                // Reports only synchronous start-up exceptions. The listener may be null.
                if (rewardedEventsListener != null) rewardedEventsListener.OnRewardedLoadFailed(AdFailureReason.createExceptionJsonString(e));
            }
        }else{
            RewardedVideoMaxMediator.loadRewarded(adUnitId);
        }
    }

    /**
     * Builds a video size spanning the full screen, taken from CreativeUtils, for the slot.
     */
    private static DTBAdSize getRewardedVideoSize(String slotId) {
        int width = CreativeUtils.getFullscreenWidth();
        int height = CreativeUtils.getFullscreenHeight();
        return new DTBAdSize.DTBVideo(width, height, slotId);
    }

    public static void setRewardedEventsListener(IRewardedEventsListener listener) {
        rewardedEventsListener = listener;
    }
}
