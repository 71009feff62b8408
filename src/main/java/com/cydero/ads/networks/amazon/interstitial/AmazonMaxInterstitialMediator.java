/*
 * Loads interstitials through MAX, attaching an Amazon bid only on the first call. That first call
 * requests a full-screen video bid from Amazon. It then passes either the error or the response to
 * the MAX interstitial loader in a one-entry map. Every later call loads MAX with no Amazon data.
 */
package com.cydero.ads.networks.amazon.interstitial;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.amazon.AmazonMaxMediator;
import com.cydero.ads.networks.amazon.AmazonMediator;
import com.cydero.ads.networks.max.interstitial.InterstitialMaxMediator;
import com.cydero.ads.utils.CreativeUtils;

import java.util.HashMap;
import java.util.Map;

public class AmazonMaxInterstitialMediator {

    /**
     * Never set back to true, so Amazon is asked at most once for the life of the class.
     */
    private static boolean isFirstLoad = true;
    private static IInterstitialEventsListener interstitialEventsListener;

    public static void loadInterstitial(final String adUnitId, final String slotId) {
        if (isFirstLoad) {
            // Cleared before the request, so even when starting it throws, later calls still take
            // the MAX-only path.
            isFirstLoad = false;
            try {
                AmazonMediator.requestAd(getInterstitialAdSize(slotId), new DTBAdCallback() {
                    @Override
                    public void onFailure(AdError adError) {
                        // A failed bid still triggers the MAX load, carrying the error under the
                        // error key.
                        Map<String, Object> map = new HashMap<>();
                        map.put(AmazonMaxMediator.AMAZON_ERROR_MAX_KEY, adError);
                        InterstitialMaxMediator.loadInterstitial(adUnitId, map);
                    }

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        Map<String, Object> map = new HashMap<>();
                        map.put(AmazonMaxMediator.AMAZON_RESPONSE_MAX_KEY, dtbAdResponse);
                        InterstitialMaxMediator.loadInterstitial(adUnitId, map);
                    }
                }, "MAX");
            }catch (Exception e){
                // Reports only exceptions thrown while starting the Amazon request. The listener
                // may be null, in which case the failure goes unreported.
                if (interstitialEventsListener != null) interstitialEventsListener.OnInterstitialLoadFailed(AdFailureReason.createExceptionJsonString(e));
            }
        }else{
            InterstitialMaxMediator.loadInterstitial(adUnitId);
        }
    }

    /**
     * Builds a video size spanning the full screen, as reported by CreativeUtils, for the given
     * slot.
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
