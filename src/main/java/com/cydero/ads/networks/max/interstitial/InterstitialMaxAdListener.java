/*
 * Relays AppLovin MAX interstitial callbacks to an IInterstitialEventsListener, turning ads and
 * errors into strings through MaxMediator's JSON helpers. Load, display and revenue callbacks pass
 * the ad's JSON. Failures pass the error JSON together with the ad unit id. Dismiss and click pass
 * nothing. The listener is fixed at construction and may be null; in that case each callback still
 * builds its string but reports nothing.
 */
package com.cydero.ads.networks.max.interstitial;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.networks.max.MaxMediator;

public class InterstitialMaxAdListener implements MaxAdListener, MaxAdRevenueListener
{
    /**
     * Receives every forwarded event. It is checked for null on each callback rather than once at
     * construction.
     */
    private final IInterstitialEventsListener interstitialEventsListener;

    public InterstitialMaxAdListener( IInterstitialEventsListener interstitialEventsListener )
    {
        super();

        this.interstitialEventsListener = interstitialEventsListener;
    }

    // region implementation of MaxAdListener

    @Override
    public void onAdLoaded( MaxAd ad )
    {
        String json = MaxMediator.generateMaxAdJSonString( ad );
        if ( null != interstitialEventsListener )
        {
            this.interstitialEventsListener.OnInterstitialLoaded( json );
        }
    }

    @Override
    public void onAdDisplayed( MaxAd ad )
    {
        String json = MaxMediator.generateMaxAdJSonString( ad );
        if ( null != interstitialEventsListener )
        {
            this.interstitialEventsListener.OnInterstitialShown( json );
        }
    }

    @Override
    public void onAdHidden( MaxAd ad )
    {
        if ( null != interstitialEventsListener )
        {
            this.interstitialEventsListener.OnInterstitialDismissed();
        }
    }

    @Override
    public void onAdClicked( MaxAd ad )
    {
        if ( null != interstitialEventsListener )
        {
            this.interstitialEventsListener.OnInterstitialClicked();
        }
    }

    @Override
    public void onAdLoadFailed( String adUnitId, MaxError error )
    {
        String json = MaxMediator.generateMaxErrorJsonString( adUnitId, error );
        if ( null != interstitialEventsListener )
        {
            this.interstitialEventsListener.OnInterstitialLoadFailed( json );
        }
    }

    @Override
    public void onAdDisplayFailed( MaxAd ad, MaxError error )
    {
        // A display failure has no ad unit id parameter, so the id is read from the ad. This keeps
        // the error JSON shaped like the one from onAdLoadFailed.
        String json = MaxMediator.generateMaxErrorJsonString( ad.getAdUnitId(), error );
        if ( null != interstitialEventsListener )
        {
            this.interstitialEventsListener.OnInterstitialShowFailed( json );
        }
    }

    // endregion

    // region implementation of MaxAdRevenueListener

    @Override
    public void onAdRevenuePaid( MaxAd ad )
    {
        // Revenue-paid is the callback mapped to the impression event, so an impression is
        // reported each time MAX reports revenue for the ad.
        String json = MaxMediator.generateMaxAdJSonString( ad );
        if ( null != interstitialEventsListener )
        {
            this.interstitialEventsListener.OnInterstitialImpression( json );
        }
    }

    // endregion
}
