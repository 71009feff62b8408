/*
 * Relays AppLovin MAX rewarded ad callbacks to an IRewardedEventsListener, turning ads and errors
 * into strings through MaxMediator's JSON helpers. Load, display and revenue callbacks pass the
 * ad's JSON, and failures pass the error JSON with the ad unit id. Dismiss and click pass nothing.
 * The video started and completed callbacks are ignored. The reward goes out as its own delimited
 * string. The listener may be null, in which case nothing is reported.
 */
package com.cydero.ads.networks.max.rewardedvideo;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.max.MaxMediator;

public class RewardedVideoMaxAdListener implements MaxRewardedAdListener, MaxAdRevenueListener
{
    /**
     * Receives every forwarded event. It is set once and checked for null on each callback.
     */
    private final IRewardedEventsListener rewardedEventsListener;

    public RewardedVideoMaxAdListener( IRewardedEventsListener rewardedEventsListener )
    {
        super();

        this.rewardedEventsListener = rewardedEventsListener;
    }

    // region implementation of MaxRewardedAdListener

    public void onRewardedVideoStarted( MaxAd ad )
    {
        // not handled on rewarded video
    }

    /**
     * Completion is ignored like the start, so a grant is reported only through onUserRewarded.
     */
    public void onRewardedVideoCompleted( MaxAd ad )
    {
        // not handled on rewarded video
    }

    @Override
    public void onUserRewarded( MaxAd ad, MaxReward reward )
    {
        // For a reward labelled Coins with amount 10, this builds
        // "currencyType&:&Coins&,&amount&:&10". Unlike the other events, it is not built by
        // MaxMediator and uses &:& and &,& as separators.
        String json = "currencyType&:&" + reward.getLabel() + "&,&amount&:&" + reward.getAmount();
        if ( null != rewardedEventsListener )
        {
            this.rewardedEventsListener.OnUserRewarded( json );
        }
    }

    @Override
    public void onAdLoaded( MaxAd ad )
    {
        String json = MaxMediator.generateMaxAdJSonString( ad );
        if ( null != rewardedEventsListener )
        {
            this.rewardedEventsListener.OnRewardedLoaded( json );
        }
    }

    @Override
    public void onAdDisplayed( MaxAd ad )
    {
        String json = MaxMediator.generateMaxAdJSonString( ad );
        if ( null != rewardedEventsListener )
        {
            this.rewardedEventsListener.OnRewardedShown( json );
        }
    }

    @Override
    public void onAdHidden( MaxAd ad )
    {
        if ( null != rewardedEventsListener )
        {
            this.rewardedEventsListener.OnRewardedDismissed();
        }
    }

    @Override
    public void onAdClicked( MaxAd ad )
    {
        if ( null != rewardedEventsListener )
        {
            this.rewardedEventsListener.OnRewardedClicked();
        }
    }

    @Override
    public void onAdLoadFailed( String adUnitId, MaxError error )
    {
        String json = MaxMediator.generateMaxErrorJsonString( adUnitId, error );
        if ( null != rewardedEventsListener )
        {
            this.rewardedEventsListener.OnRewardedLoadFailed( json );
        }
    }

    @Override
    public void onAdDisplayFailed( MaxAd ad, MaxError error )
    {
        // The ad unit id is read from the ad, so the display-failure JSON matches the shape of the
        // load-failure JSON built from the adUnitId parameter.
        String json = MaxMediator.generateMaxErrorJsonString( ad.getAdUnitId(), error );
        if ( null != rewardedEventsListener )
        {
            this.rewardedEventsListener.OnRewardedShowFailed( json );
        }
    }

    // endregion

    // region implementation of MaxAdRevenueListener

    @Override
    public void onAdRevenuePaid( MaxAd ad )
    {
        // Revenue-paid is the callback mapped to the impression event, so impressions are reported
        // as MAX reports revenue for the ad.
        String json = MaxMediator.generateMaxAdJSonString( ad );

        if ( null != rewardedEventsListener )
        {
            this.rewardedEventsListener.OnRewardedImpression( json );
        }
    }

    // endregion
}
