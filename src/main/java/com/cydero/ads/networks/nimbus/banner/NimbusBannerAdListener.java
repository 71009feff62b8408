/*
 * Bridges one Nimbus banner request to an IAdViewEventsListener. It enforces a load timeout
 * through an AdsTimer and honours hides made through NimbusBannerMediator. onAdResponse reports
 * loaded and will-show. onAdRendered hands the controller to the mediator and shows the banner,
 * and the mediator then registers this object for controller events. onError tears the banner down
 * and reports a load failure. The render, event and error callbacks act only while the timer has
 * not timed out and the mediator's dismissed flag is false. As a result, a late render is
 * destroyed and late events or errors are dropped.
 */
package com.cydero.ads.networks.nimbus.banner;

import com.valtator.NimbusAdManager;
import com.valtator.NimbusError;
import com.valtator.render.AdController;
import com.valtator.render.AdEvent;
import com.valtator.request.NimbusResponse;
import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.cydero.ads.utils.AdsTimer;

public class NimbusBannerAdListener implements NimbusAdManager.Listener, AdController.Listener, AdsTimer.AdsTimerListener
{
    /**
     * Name passed to each AdsTimer created by this listener.
     */
    protected static final String timerName = "NIMBUS_BANNER_TIMER";
    private final IAdViewEventsListener bannerEventsListener;
    /**
     * Created per listener with the load timeout and this object as its callback target. It is
     * queried and invalidated by the controller callbacks below.
     */
    private final AdsTimer requestTimer;

    public NimbusBannerAdListener( double timeOutSeconds, IAdViewEventsListener bannerEventsListener )
    {
        super();

        this.requestTimer = new AdsTimer( timerName, timeOutSeconds, this );
        this.bannerEventsListener = bannerEventsListener;
    }

    // region implementation of AdsTimerListener

    @Override
    public void onTimeOut( AdFailureReason reason, String message )
    {
        // A banner hidden through hideBanner reports no timeout failure to the events listener.
        if ( NimbusBannerMediator.isBannerDismissed() )
        {
            return;
        }

        if ( null != bannerEventsListener )
        {
            this.bannerEventsListener.OnAdViewLoadFailed( AdFailureReason.createJsonString( reason, message ) );
        }
    }

    // endregion

    // region implementation of NimbusAdManager.Listener

    @Override
    public void onAdResponse( NimbusResponse response )
    {
        // Reports loaded and then will-show, in that order. Will-show carries an empty payload
        // rather than the response JSON.
        String serializedResponse = NimbusMediator.createJsonString( response );
        if ( null != bannerEventsListener )
        {
            this.bannerEventsListener.OnAdViewLoaded( serializedResponse );
        }
        if ( null != bannerEventsListener )
        {
            this.bannerEventsListener.OnAdViewWillShow( "" );
        }
    }

    // endregion

    // region implementation of AdController.Listener

    @Override
    public void onAdRendered( AdController adController )
    {
        // Late renders are destroyed after a timeout or a hide. Otherwise a failed or dismissed
        // banner would reappear, or stay alive unseen.
        if ( requestTimer.isTimedOut() == false && NimbusBannerMediator.isBannerDismissed() == false )
        {
            // The timer is invalidated before the controller is stored and shown, which marks this
            // load as finished.
            requestTimer.invalidateTimer();

            // The mediator must hold the controller before showBanner runs. showBanner attaches
            // this listener to it, and the fade and destroy calls act on the stored reference.
            NimbusBannerMediator.setNimbusAdController( adController );

            NimbusBannerMediator.showBanner();
        }
        else
        {
            adController.destroy();
        }
    }

    @Override
    public void onAdEvent( AdEvent adEvent )
    {
        // Events arrive here only after showBanner adds this listener to the controller. Only
        // impressions and clicks are forwarded, neither with an ad payload.
        if ( requestTimer.isTimedOut() == false && NimbusBannerMediator.isBannerDismissed() == false )
        {
            switch ( adEvent )
            {
                case IMPRESSION:
                    if ( null != bannerEventsListener )
                    {
                        this.bannerEventsListener.OnAdViewShown( "" );
                    }
                    break;
                case CLICKED:
                    if ( null != bannerEventsListener )
                    {
                        this.bannerEventsListener.OnAdViewClicked();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onError( NimbusError nimbusError )
    {
        if ( requestTimer.isTimedOut() == false && NimbusBannerMediator.isBannerDismissed() == false )
        {
            requestTimer.invalidateTimer();

            // The error is serialized from its type alone. destroyBanner then releases the
            // controller, hides the container and clears the mediator's reference to this listener
            // before the failure is reported.
            String serializedError = NimbusMediator.createJsonString( nimbusError.errorType );
            NimbusBannerMediator.destroyBanner();

            if ( null != bannerEventsListener )
            {
                this.bannerEventsListener.OnAdViewLoadFailed( serializedError );
            }
        }
    }

    // endregion
}
