/*
 * Loads and shows MAX interstitials for the game, keeping one MaxInterstitialAd per ad unit ID in
 * a static map. Loads and shows are posted to the Unity activity's UI thread. A load creates the
 * ad the first time its ID is seen, reuses it afterwards, and attaches a fresh listener each time.
 * Availability is read from the map, so a show before any load, or before a load completes,
 * reports a show failure to the events listener instead.
 */
package com.cydero.ads.networks.max.interstitial;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * MAX interstitials, one per ad unit, behind static calls.
 */
public class InterstitialMaxMediator {

    /**
     * Written only by loadInterstitial, and no entry is removed here. The map is touched from the
     * UI-thread tasks and from isInterstitialAvailable.
     */
    private static final Map<String, MaxInterstitialAd> interstitialAds = new HashMap<>();
    private static IInterstitialEventsListener interstitialEventsListener;

    public static void loadInterstitial(String adUnitId) {
        loadInterstitial(adUnitId, new HashMap<>());
    }

    public static void loadInterstitial(String adUnitId, Map<String, Object> extraParameters) {
        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {
            try {
                // A second load for the same ID calls loadAd on the same object, with the new
                // listener replacing the old one.
                MaxInterstitialAd interstitialAd = interstitialAds.get(adUnitId);
                if (interstitialAd == null) {
                    interstitialAd = new MaxInterstitialAd(adUnitId, unityActivity);
                    interstitialAds.put(adUnitId, interstitialAd);
                }
                // The game's current listener hears this load and its show.
                InterstitialMaxAdListener listener = new InterstitialMaxAdListener(interstitialEventsListener);
                interstitialAd.setListener(listener);
                interstitialAd.setRevenueListener(listener);
                for (Map.Entry<String, Object> entry : extraParameters.entrySet()) {
                    interstitialAd.setLocalExtraParameter(entry.getKey(), entry.getValue());
                }
                interstitialAd.loadAd();
            } catch (Exception e) {
                if (interstitialEventsListener != null)
                    interstitialEventsListener.OnInterstitialLoadFailed(AdFailureReason.createExceptionJsonString(e));
            }
        });
    }

    public static boolean isInterstitialAvailable(String adUnitId) {
        MaxInterstitialAd interstitialAd = interstitialAds.get(adUnitId);
        return interstitialAd != null && interstitialAd.isReady();
    }

    public static void showInterstitial(String adUnitId, String placement) {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Readiness is checked when the task runs on the UI thread, not when showInterstitial
            // was called.
            if (isInterstitialAvailable(adUnitId)) {
                interstitialAds.get(adUnitId).showAd(placement);
            } else if (interstitialEventsListener != null) {
                interstitialEventsListener.OnInterstitialShowFailed(AdFailureReason.createJsonString(AdFailureReason.UNSPECIFIED, "Interstitial not ready: " + adUnitId));
            }
        });
    }

    public static void setInterstitialEventsListener(IInterstitialEventsListener listener) {
        interstitialEventsListener = listener;
    }
}
