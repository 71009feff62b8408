/*
 * Manages one MAX banner-style ad view inside a FrameLayout that is added on top of the Unity
 * activity's content. Each method updates flags on the calling thread and then posts the view work
 * to the UI thread. setAdViewLayout must create the layout before loadAdView can attach a view to
 * it. Loading replaces any earlier view, showing makes the layout visible and turns on auto
 * refresh, and hiding destroys the view and marks the banner dismissed. AdViewMaxAdListener reads
 * the dismissed and ready flags to decide whether to report callbacks.
 */
package com.cydero.ads.networks.max.adview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.cydero.ads.networks.AdFailureReason;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public abstract class AdViewMaxMediator {

    protected FrameLayout adViewLayout;
    protected MaxAdView maxAdView;

    protected AdViewMaxAdListener adViewMaxAdListener;
    protected Activity unityActivity;
    /**
     * Read by the listener to drop callbacks that arrive after a hide.
     */
    private boolean adViewDismissed = false; // cleared on load ad, set on hide
    /**
     * True only between a successful load callback and the next show, hide or failure.
     */
    protected boolean isReadyToShow = false;
    private String adViewPlacement;

    /**
     * The first call inflates the layout resource named by bannerGroupName and adds it to the
     * activity while it is still invisible. Later calls only move or resize it. For example, x=0,
     * y=100, width=320, height=50 places a 320×50 frame at the top with a 100 px top margin.
     */
    public void setAdViewLayout(String bannerGroupName, int x, int y, int width, int height) {
        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            layoutParams.bottomMargin = 0;
            layoutParams.rightMargin = 0;

            if (adViewLayout != null) {
                adViewLayout.setLayoutParams(layoutParams);
                return;
            }

            int bannerLayoutId = unityActivity.getResources().getIdentifier(bannerGroupName, "layout", unityActivity.getPackageName());
            adViewLayout = (FrameLayout) unityActivity.getLayoutInflater().inflate(bannerLayoutId, null);
            unityActivity.addContentView(adViewLayout, layoutParams);
            adViewLayout.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * The placement is stored so that loadAdView can apply it again to each new view. Null or
     * empty values are stored but never passed to the SDK.
     */
    public void setAdViewPlacement(String placement) {
        adViewPlacement = placement;
        if (placement != null && !placement.isEmpty() && maxAdView != null) {
            maxAdView.setPlacement(placement);
        }
    }

    /**
     * Dismissed is cleared at once on the caller's thread. The listener is stored before the try,
     * so the catch block can report through it.
     */
    public void loadAdView(String adViewAdUnit, AdViewMaxAdListener adViewMaxAdListener, Map<String, Object> extraParameters, boolean startAutoReload) {

        adViewDismissed = false;

        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {

            this.adViewMaxAdListener = adViewMaxAdListener;

            try {

                // A MaxAdView cannot be reused, so any earlier view is destroyed and replaced on
                // every load.
                destroyAdView();

                maxAdView = new MaxAdView(adViewAdUnit, unityActivity);

                maxAdView.setListener(this.adViewMaxAdListener);

                if (startAutoReload) {
                    maxAdView.startAutoRefresh();
                } else {
                    // Without auto reload, refresh is stopped with immediate pausing allowed, so
                    // the ad stays fixed until showAdView starts refresh again.
                    maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                    maxAdView.stopAutoRefresh();
                }

                // Throws if setAdViewLayout has not created the layout yet; the exception is
                // reported as a load failure, and the half-made view is destroyed.
                adViewLayout.addView(maxAdView);

                for (Map.Entry<String, Object> entry : extraParameters.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    maxAdView.setLocalExtraParameter(key, value);
                }

                setAdViewPlacement(adViewPlacement);
                // Readiness is reset just before the request, and only onAdLoaded sets it to true
                // again.
                isReadyToShow = false;
                maxAdView.loadAd();

            } catch (Exception e) {
                destroyAdView();
                this.adViewMaxAdListener.onAdViewLoadFailed(AdFailureReason.createExceptionJsonString(e));
            }
        });
    }

    /**
     * Readiness is cleared at once, because the loaded ad is being used up. Auto refresh is
     * started even if the view was loaded without it.
     */
    public void showAdView() {

        isReadyToShow = false;

        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {
            try {
                if (maxAdView != null) {
                    maxAdView.startAutoRefresh();
                    // From now on, each refreshed load is shown automatically, with no need to
                    // call showAdView again.
                    adViewMaxAdListener.setShowAutomatically(true);

                    adViewLayout.setVisibility(View.VISIBLE);
                    adViewLayout.invalidate();
                    adViewLayout.requestLayout();

                    adViewMaxAdListener.onAdViewShown();
                }
            } catch (Exception e) {
                adViewMaxAdListener.onAdViewShowFailed(AdFailureReason.createExceptionJsonString(e));
            }
        });
    }

    public void hideAdView() {

        // Both flags are set on the calling thread before the UI work runs, so listener callbacks
        // are already blocked while the destroy is waiting.
        adViewDismissed = true;
        isReadyToShow = false;

        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {
            destroyAdView();
            if (adViewLayout != null) {
                adViewLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stops refresh and detaches the listener before destroying, so no callbacks arrive for the
     * old view. The field is cleared, so isAdViewAvailable returns false.
     */
    private void destroyAdView() {
        if (maxAdView != null) {
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
            maxAdView.setListener(null);
            maxAdView.destroy();
            // The destroyed MaxAdView can not be reused
            maxAdView = null;
        }
    }

    /**
     * The duration is given in seconds and converted to milliseconds; for example, 0.5 becomes 500
     * ms. Nothing happens unless a view exists.
     */
    public void fadeInAdView(float duration) {

        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {

            if (maxAdView != null) {
                adViewLayout.setAlpha(0f);
                adViewLayout.setVisibility(View.VISIBLE);
                adViewLayout.animate().alpha(1f).setDuration((long) (duration * 1000)).setListener(null);
            }
        });
    }

    public void fadeOutAdView(float duration) {

        unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {

            if (maxAdView != null) {
                adViewLayout.setAlpha(1f);
                // The layout becomes GONE only after the fade ends, so it can still take touches
                // while it fades.
                adViewLayout.animate().alpha(0f).setDuration((long) (duration * 1000)).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        adViewLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    public boolean isAdViewDismissed() {
        return adViewDismissed;
    }

    /**
     * Requires both a live view and a completed load that has not yet been shown or failed.
     */
    public boolean isAdViewAvailable() {
        return maxAdView != null && isReadyToShow;
    }

    public void setIsReadyToShow(boolean isReadyToShow) {
        this.isReadyToShow = isReadyToShow;
    }

    public boolean getIsReadyToShow() {
        return isReadyToShow;
    }
}
