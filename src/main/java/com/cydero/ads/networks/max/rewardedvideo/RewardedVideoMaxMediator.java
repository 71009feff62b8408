/*
 * Loads and shows MAX rewarded ads for the game, keyed by ad unit ID in a static map. Each load
 * asks MaxRewardedAd.getInstance for the ad, stores it, attaches a new listener built from the
 * current events listener, applies the extra parameters, then loads. Loads and shows run on the
 * Unity activity's UI thread. A show passes placement and custom data to the SDK only when the
 * stored ad is ready; otherwise the game hears a show failure.
 */
package com.cydero.ads.networks.max.rewardedvideo;

import android.app.Activity;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * MAX rewarded ads, one per ad unit, behind static calls.
 */
public class RewardedVideoMaxMediator {

    private static final Map<String, MaxRewardedAd> rewardedAds = new HashMap<>();
    private static IRewardedEventsListener rewardedEventsListener;

    public static void loadRewarded(String adUnitId) {
        loadRewarded(adUnitId, new HashMap<>());
    }

    public static void loadRewarded(String adUnitId, Map<String, Object> extraParameters) {
        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {
            try {
                // The result of getInstance replaces the map entry on every load, so the map
                // always holds what the SDK returned last for this ID.
                MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, unityActivity);
                rewardedAds.put(adUnitId, rewardedAd);
                // The game's current listener hears this load and its show.
                RewardedVideoMaxAdListener listener = new RewardedVideoMaxAdListener(rewardedEventsListener);
                rewardedAd.setListener(listener);
                rewardedAd.setRevenueListener(listener);
                for (Map.Entry<String, Object> entry : extraParameters.entrySet()) {
                    rewardedAd.setLocalExtraParameter(entry.getKey(), entry.getValue());
                }
                rewardedAd.loadAd();
            } catch (Exception e) {
                // An exception anywhere in the load steps becomes a load failure for the game. It
                // is silently dropped if no listener is set.
                if (rewardedEventsListener != null)
                    rewardedEventsListener.OnRewardedLoadFailed(AdFailureReason.createExceptionJsonString(e));
            }
        });
    }

    public static boolean isRewardedAvailable(String adUnitId) {
        MaxRewardedAd rewardedAd = rewardedAds.get(adUnitId);
        return rewardedAd != null && rewardedAd.isReady();
    }

    public static void showRewarded(String adUnitId, String placement, String customData) {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // If the ID was never loaded, the lookup returns null and this reports "Rewarded not
            // ready" rather than throwing.
            if (isRewardedAvailable(adUnitId)) {
                rewardedAds.get(adUnitId).showAd(placement, customData);
            } else if (rewardedEventsListener != null) {
                rewardedEventsListener.OnRewardedShowFailed(AdFailureReason.createJsonString(AdFailureReason.UNSPECIFIED, "Rewarded not ready: " + adUnitId));
            }
        });
    }

    public static void setRewardedEventsListener(IRewardedEventsListener listener) {
        rewardedEventsListener = listener;
    }
}
