/*
 * Drives one shared MAX banner through static calls from the game, each forwarding to a single
 * BannerMaxMediator instance that inherits the ad view handling. Set the layout and placement
 * before calling loadBanner. The load runs later on the UI thread, and it hands its listener
 * whatever adViewLayout and events listener are set when that task runs. Show, hide, fade and
 * availability calls all act on the same instance.
 */
package com.cydero.ads.networks.max.banner;

import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.networks.max.adview.AdViewMaxMediator;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The one MAX banner, behind static calls. The banner shows in the layout named
 * BANNER_LAYOUT_NAME.
 */
public class BannerMaxMediator extends AdViewMaxMediator {

    private static final String BANNER_LAYOUT_NAME = "banner_ad_layout";
    /**
     * Created when the class loads; every static method below acts on this one instance.
     */
    private static final BannerMaxMediator bannerMaxMediator = new BannerMaxMediator();
    /**
     * The load task passes this reference into the new listener. A listener set after that task
     * has run reaches only later loads.
     */
    private static IAdViewEventsListener bannerEventsListener;

    public static void setBannerLayout(int x, int y, int width, int height) {
        bannerMaxMediator.setAdViewLayout(BANNER_LAYOUT_NAME, x, y, width, height);
    }

    public static void setBannerPlacement(String placement) {
        bannerMaxMediator.setAdViewPlacement(placement);
    }

    public static void loadBanner(String adUnitId, boolean showAutomatically) {
        // An empty map means the load sets no local extra parameters.
        loadBanner(adUnitId, new HashMap<>(), showAutomatically);
    }

    public static void loadBanner(String adUnitId, Map<String, Object> extraParameters, boolean showAutomatically) {
        // The listener is made on the UI thread, once a layout set just before has been made.
        UnityPlayer.currentActivity.runOnUiThread(() -> bannerMaxMediator.loadAdView(adUnitId,
                new BannerMaxAdListener(bannerMaxMediator, bannerMaxMediator.adViewLayout, showAutomatically, bannerEventsListener),
                extraParameters, showAutomatically));
    }

    public static void showBanner() {
        bannerMaxMediator.showAdView();
    }

    public static void hideBanner() {
        bannerMaxMediator.hideAdView();
    }

    public static boolean isBannerAvailable() {
        return bannerMaxMediator.isAdViewAvailable();
    }

    public static void fadeOutBanner(float duration) {
        bannerMaxMediator.fadeOutAdView(duration);
    }

    public static void fadeInBanner(float duration) {
        bannerMaxMediator.fadeInAdView(duration);
    }

    public static void setBannerEventsListener(IAdViewEventsListener listener) {
        bannerEventsListener = listener;
    }
}
