/*
 * Loads banner ads by first asking the Amazon DTB SDK for a bid on the slot, then handing its
 * error or response to the MAX banner loader inside a one-entry map. Once that first Amazon
 * request has started, later loads go straight to MAX without Amazon data. Two static flags are
 * shared by all calls: shouldRequest gates the Amazon step, and adViewDismissed lets hideBanner
 * cancel a pending Amazon result and re-open that step.
 */
package com.cydero.ads.networks.amazon.banner;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.amazon.AmazonMaxMediator;
import com.cydero.ads.networks.amazon.adview.AmazonMaxAdViewMediator;
import com.cydero.ads.networks.max.banner.BannerMaxMediator;

import java.util.HashMap;
import java.util.Map;

public class AmazonMaxBannerMediator extends AmazonMaxAdViewMediator {

    /**
     * A single instance lets the static entry points reach the instance methods inherited from the
     * ad-view mediator.
     */
    private static final AmazonMaxBannerMediator amazonMaxBannerMediator = new AmazonMaxBannerMediator();
    private static IAdViewEventsListener bannerEventsListener;

    /**
     * Starts true and is set back to true only when an Amazon callback arrives after hideBanner.
     */
    private static boolean shouldRequest = true;
    private static boolean adViewDismissed;

    /**
     * adViewWidth and adViewHeight size the Amazon ad view, while x, y, width and height position
     * the MAX banner.
     */
    public static void setBannerLayout(int x, int y, int width, int height, int adViewWidth, int adViewHeight) {
        amazonMaxBannerMediator.setAdViewLayout(adViewWidth, adViewHeight);
        BannerMaxMediator.setBannerLayout(x, y, width, height);
    }

    public static void loadBanner(final String adUnitId, final String slotId, final boolean showAutomatically){
        try {
            if(shouldRequest) {
                // Cleared before the request starts, so a second loadBanner made while Amazon is
                // still answering goes straight to MAX.
                shouldRequest = false;
                adViewDismissed = false;
                amazonMaxBannerMediator.requestAdView(slotId, new DTBAdCallback() {
                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        // For example, loadBanner, then hideBanner, then this callback: MAX is not
                        // loaded and shouldRequest is true again, so the next loadBanner asks
                        // Amazon once more.
                        if(adViewDismissed){
                            shouldRequest = true;
                            return;
                        }
                        // A failed bid still reaches MAX, with the error stored under the error
                        // key instead of a response.
                        Map<String, Object> map = new HashMap<>();
                        map.put(AmazonMaxMediator.AMAZON_ERROR_MAX_KEY, adError);
                        BannerMaxMediator.loadBanner(adUnitId, map, showAutomatically);
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                        if(adViewDismissed){
                            shouldRequest = true;
                            return;
                        }
                        Map<String, Object> map = new HashMap<>();
                        map.put(AmazonMaxMediator.AMAZON_RESPONSE_MAX_KEY, dtbAdResponse);
                        BannerMaxMediator.loadBanner(adUnitId, map, showAutomatically);
                    }
                });
            }else{
                BannerMaxMediator.loadBanner(adUnitId, showAutomatically);
            }
        }catch (Exception e){
            // Catches only exceptions thrown while starting the request. shouldRequest is already
            // false here, so the next call goes to MAX directly. The listener is optional.
            if (bannerEventsListener != null) bannerEventsListener.OnAdViewLoadFailed(AdFailureReason.createExceptionJsonString(e));
        }
    }

    public static void hideBanner() {
        adViewDismissed = true;
        BannerMaxMediator.hideBanner();
    }

    public static void setBannerEventsListener(IAdViewEventsListener listener) {
        bannerEventsListener = listener;
    }
    
}
