/*
 * Passes MAX ad view callbacks on to an IAdViewEventsListener and keeps the owning
 * AdViewMaxMediator's ready and visibility state in step. After the mediator has been hidden, the
 * load and show callbacks stop reporting. A successful load marks the view ready and, in auto-show
 * mode, shows it through the mediator. A load or display failure clears the layout and hides it.
 * The class is abstract so that each ad format can add its own parts on top.
 */
package com.cydero.ads.networks.max.adview;

import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.networks.max.MaxMediator;

public abstract class AdViewMaxAdListener implements MaxAdViewAdListener {

    protected final AdViewMaxMediator adViewMaxMediator;
    protected final FrameLayout adViewLayout;
    private final IAdViewEventsListener adViewEventsListener;

    /**
     * Starts as the constructor value. AdViewMaxMediator.showAdView switches it to true, so every
     * ad loaded after that, such as an auto-refresh, is shown at once.
     */
    private boolean showAutomatically;

    public AdViewMaxAdListener(AdViewMaxMediator adViewMaxMediator, FrameLayout adViewLayout, boolean showAutomatically, IAdViewEventsListener adViewEventsListener) {
        this.adViewMaxMediator = adViewMaxMediator;
        this.adViewLayout = adViewLayout;
        this.showAutomatically = showAutomatically;
        this.adViewEventsListener = adViewEventsListener;
    }

    /**
     * Does not report while the mediator is dismissed, so a show that completes after hideAdView
     * stays silent.
     */
    public void onAdViewShown() {
        if (adViewMaxMediator.isAdViewDismissed()) {
            return;
        }

        if (adViewEventsListener != null) {
            adViewEventsListener.OnAdViewShown("");
        }
    }

    public void onAdViewShowFailed(String errorMessage) {
        if (adViewEventsListener != null) {
            adViewEventsListener.OnAdViewShowFailed(errorMessage);
        }
    }

    public void onAdViewLoadFailed(String errorMessage) {
        if (adViewEventsListener != null) {
            adViewEventsListener.OnAdViewLoadFailed(errorMessage);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {

        // A load that finishes after hideAdView is dropped: no loaded event is sent and the view
        // is not marked ready.
        if (adViewMaxMediator.isAdViewDismissed()) {
            return;
        }

        String adJson = MaxMediator.generateMaxAdJSonString(ad);
        if (adViewEventsListener != null) {
            adViewEventsListener.OnAdViewLoaded(adJson);
        }

        // The view is marked ready before the auto-show check, because showAdView clears the flag
        // again once it shows the ad.
        adViewMaxMediator.setIsReadyToShow(true);
        if (showAutomatically) {

            if (adViewEventsListener != null) {
                adViewEventsListener.OnAdViewWillShow("");
            }

            adViewMaxMediator.showAdView();
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (adViewEventsListener != null) {
            adViewEventsListener.OnAdViewClicked();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        // The ready flag is cleared before the dismissed check, so a dismissed view is still left
        // unavailable.
        adViewMaxMediator.setIsReadyToShow(false);

        if (adViewMaxMediator.isAdViewDismissed()) {
            return;
        }

        // Empties and hides the layout so that no stale ad stays on screen. The destroyed view
        // itself is released by the mediator on its next load or hide.
        adViewLayout.removeAllViews();
        adViewLayout.setVisibility(View.INVISIBLE);

        String maxErrorJson = MaxMediator.generateMaxErrorJsonString(ad.getAdUnitId(), error);
        if (adViewEventsListener != null) {
            adViewEventsListener.OnAdViewShowFailed(maxErrorJson);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

        // Same order as on a display failure: readiness is always cleared, and only a view that
        // was not dismissed clears its layout and reports the error.
        adViewMaxMediator.setIsReadyToShow(false);

        if (adViewMaxMediator.isAdViewDismissed()) {
            return;
        }

        adViewLayout.removeAllViews();
        adViewLayout.setVisibility(View.INVISIBLE);

        String maxErrorJson = MaxMediator.generateMaxErrorJsonString(adUnitId, error);
        if (adViewEventsListener != null) {
            adViewEventsListener.OnAdViewLoadFailed(maxErrorJson);
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    public void setShowAutomatically(boolean showAutomatically) {
        this.showAutomatically = showAutomatically;
    }
}
