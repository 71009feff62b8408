package com.cydero.ads.networks.max.banner;

import android.widget.FrameLayout;

import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.networks.max.adview.AdViewMaxAdListener;
import com.cydero.ads.networks.max.adview.AdViewMaxMediator;

/**
 * Banner flavour of the AdView listener; all container, auto-show and event forwarding
 * behaviour lives in the parent class.
 */
public class BannerMaxAdListener extends AdViewMaxAdListener
{
    public BannerMaxAdListener( AdViewMaxMediator mediator, FrameLayout adContainer, boolean showAutomatically, IAdViewEventsListener listener )
    {
        super( mediator, adContainer, showAutomatically, listener );
    }
}
