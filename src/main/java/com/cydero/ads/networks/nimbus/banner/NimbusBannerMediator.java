/*
 * Drives a single Nimbus banner for the Unity player through static state that it shares with
 * NimbusBannerAdListener. The expected call order is setBannerEventsListener, then setBannerLayout
 * to inflate and place the container, then loadBanner. loadBanner destroys any previous banner and
 * requests a new one into that container. The listener's render callback then stores the
 * controller and calls showBanner. hideBanner and the fade methods later act on the stored
 * controller and container. View work is posted to the UI thread of UnityPlayer.currentActivity.
 * destroyBanner is the exception: it runs on whichever thread calls it.
 */
package com.cydero.ads.networks.nimbus.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valtator.openrtb.request.Format;
import com.valtator.render.AdController;
import com.valtator.request.NimbusRequest;
import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.unity3d.player.UnityPlayer;

public class NimbusBannerMediator
{
    /**
     * The container created by the first setBannerLayout and reused by every later load. It is
     * null until that layout runnable has run, and loadBanner passes it as the ad's parent.
     */
    protected static ViewGroup viewGroup;
    /**
     * Seconds that each new listener's AdsTimer is given before a load counts as timed out.
     */
    protected static double loadTimeOutSeconds = 20.0;
    /**
     * The listener for the current load. loadBanner replaces it and destroyBanner clears it;
     * showBanner registers it on the controller.
     */
    protected static NimbusBannerAdListener bannerAdListener;
    protected static NimbusRequest bannerRequest;
    protected static AdController nimbusAdController;
    /**
     * Set by hideBanner on the caller's thread and cleared by loadBanner. The listener reads it to
     * destroy or drop callbacks that arrive after a hide.
     */
    protected static boolean bannerDismissed;

    /**
     * Passed into each new listener when loadBanner runs, so changing it affects only later loads.
     */
    private static IAdViewEventsListener bannerEventsListener;

    /**
     * Resource name of the inflated container layout. It is resolved at runtime with getIdentifier
     * in the app's package.
     */
    protected static final String bannerLayoutName = "banner_ad_layout";

    public static void setNimbusAdController( AdController adController )
    {
        nimbusAdController = adController;
    }

    /**
     * Sets the layout of the banner ad controller
     *
     * @param x      X offset in screen pixels
     * @param y      Y offset in screen pixels
     * @param width  width in screen pixels
     * @param height height in screen pixels
     */
    public static void setBannerLayout( final int x, final int y, final int width, final int height )
    {
        UnityPlayer.currentActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                Activity myActivity = UnityPlayer.currentActivity;


                // Example: x=0, y=1600, width=1080, height=170 gives a 1080 by 170 pixel box. Its
                // left edge sits at the screen edge and it starts 1600 pixels down, since TOP
                // gravity makes topMargin count from the top.
                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams( width, height );
                layout.gravity = Gravity.TOP;
                layout.leftMargin = x;
                layout.topMargin = y;
                layout.bottomMargin = 0;
                layout.rightMargin = 0;

                // Later calls only move and resize the existing container, leaving any banner
                // inside it in place.
                if ( null != viewGroup )
                {
                    viewGroup.setLayoutParams( layout );
                }
                else
                {
                    LayoutInflater layoutInflater = myActivity.getLayoutInflater();
                    int layoutId = myActivity.getResources().getIdentifier(bannerLayoutName, "layout", myActivity.getPackageName());
                    viewGroup = (ViewGroup) layoutInflater.inflate( layoutId, null );

                    myActivity.addContentView( viewGroup, layout );
                    // The container starts invisible, so nothing is seen until showBanner makes it
                    // visible.
                    viewGroup.setVisibility( View.INVISIBLE );
                }
            }
        } );
    }

    /**
     * Load ad
     *
     * @param placementId Placement id to load
     */
    public static void loadBanner( final String placementId )
    {
        UnityPlayer.currentActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                try
                {
                    // The flag is cleared before the new request so that a hide made before this
                    // load cannot make the new listener drop its callbacks.
                    bannerDismissed = false;
                    // The banner shown so far is released before a new one replaces it.
                    destroyBanner();

                    // Requests a 320x50 banner format for the given placement.
                    bannerRequest = NimbusRequest.forBannerAd( placementId, Format.BANNER_320_50, ( byte ) 0 );
                    // A fresh listener per load gives each request its own timer. It captures the
                    // events listener set at this moment.
                    bannerAdListener = new NimbusBannerAdListener( loadTimeOutSeconds, bannerEventsListener );
                    NimbusMediator.getNimbusAdManager()
                        .showAd( bannerRequest, 20, viewGroup, bannerAdListener );
                }
                catch ( Exception ex )
                {
                    // Exceptions raised while starting the request are reported as a load failure
                    // instead of escaping the UI-thread runnable.
                    if ( null != bannerEventsListener )
                    {
                        bannerEventsListener.OnAdViewLoadFailed( AdFailureReason.createExceptionJsonString( ex ) );
                    }
                }
            }
        } );
    }

    /**
     * Show ad
     *
     */
    public static void showBanner()
    {
        UnityPlayer.currentActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                try
                {
                    if ( null != viewGroup )
                    {
                        viewGroup.setVisibility( View.VISIBLE ); // the banner layout is inflated invisible

                        viewGroup.invalidate();
                        viewGroup.requestLayout();
                        // Adding the listener here means impression and click events reach it only
                        // once the banner is shown. If this throws, the exception is reported
                        // below as a load failure.
                        nimbusAdController.listeners().add( bannerAdListener );
                    }
                }
                catch ( Exception ex )
                {
                    if ( null != bannerEventsListener )
                    {
                        bannerEventsListener.OnAdViewLoadFailed( AdFailureReason.createExceptionJsonString( ex ) );
                    }
                }
            }
        } );
    }

    /**
     * Hide ad
     *
     */
    public static void hideBanner()
    {
        // The flag is set before the destroy is posted, so listener callbacks that run before that
        // runnable already see the banner as hidden.
        bannerDismissed = true;

        UnityPlayer.currentActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                destroyBanner();
            }
        } );
    }

    public static void destroyBanner()
    {
        // Nulling the controller makes repeated calls harmless. The container is only set GONE,
        // never removed, so the next load can reuse it.
        if ( null != nimbusAdController )
        {
            nimbusAdController.destroy();
            nimbusAdController = null;
        }

        if ( null != viewGroup )
        {
            viewGroup.setVisibility( View.GONE );
        }

        // Clearing the listener reference means showBanner cannot register a torn-down listener on
        // a later controller.
        bannerAdListener = null;
        bannerRequest = null;
    }


    /**
     * Fade out/hide banner
     *
     * @param animationDuration duration of the animation in seconds
     */
    public static void fadeOutBanner( final float animationDuration )
    {
        UnityPlayer.currentActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                if ( null != nimbusAdController )
                {
                    if ( null != viewGroup )
                    {
                        viewGroup.setAlpha( 1f );
                        // The duration is converted from seconds to milliseconds, so 0.5 becomes
                        // 500 ms. The long cast drops any fraction of a millisecond.
                        viewGroup.animate().alpha( 0f ).setDuration( ( long ) ( animationDuration * 1000L ) )
                            .setListener( new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd( Animator animation )
                                {
                                    // Once faded out, the container stays GONE until fadeInBanner
                                    // or showBanner makes it visible again.
                                    viewGroup.setVisibility( View.GONE );
                                }
                            } );

                        // The controller is stopped as soon as the fade starts, not when the fade
                        // ends.
                        nimbusAdController.stop();
                    }
                }
            }
        } );
    }

    /**
     * Fade In/show banner
     *
     * @param animationDuration duration of the animation in seconds
     */
    public static void fadeInBanner( final float animationDuration )
    {
        UnityPlayer.currentActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                if ( null != nimbusAdController )
                {
                    if ( null != viewGroup )
                    {
                        // Alpha is reset to 0 so the fade starts from transparent even if an
                        // earlier fade-out was cut short.
                        viewGroup.setAlpha( 0f );
                        viewGroup.setVisibility( View.VISIBLE );
                        // Passing null removes the fade-out end listener, which the view's
                        // animator would otherwise keep and use to set the container GONE when
                        // this fade-in ends.
                        viewGroup.animate().alpha( 1f ).setDuration( ( long ) ( animationDuration * 1000L ) )
                            .setListener( null );
                        // Resumes the controller that fadeOutBanner stopped.
                        nimbusAdController.start();
                    }
                }
            }
        } );
    }

    public static boolean isBannerDismissed()
    {
        return bannerDismissed;
    }

    public static void setBannerEventsListener( IAdViewEventsListener listener )
    {
        bannerEventsListener = listener;
    }
}
