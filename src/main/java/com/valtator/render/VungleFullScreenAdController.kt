/*
 * Drives a Vungle interstitial or rewarded ad. Loading starts in the constructor. Play happens
 * once start() has been called and the ad has loaded, whichever comes last, and it plays on the
 * current activity. A reward is reported as COMPLETED.
 */
package com.valtator.render

import com.valtator.NimbusAd
import com.valtator.internal.Platform
import com.valtator.render.AdEvent.COMPLETED
import com.valtator.render.AdEvent.DESTROYED
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.RewardedAdListener

public class VungleFullScreenAdController internal constructor(
    nimbusAd: NimbusAd,
    internal val vungleAd: BaseFullscreenAd,
    markup: String,
) : BaseVungleAdController(nimbusAd), RewardedAdListener {

    init {
        // Cleared so that onAdLoaded cannot play before start() is called.
        started = false
        vungleAd.setAdListener(this)
        vungleAd.load(markup)
    }

    override fun start() {
        started = true
        // If the ad is still loading, onAdLoaded plays it once loading ends, because started is
        // now true.
        if (state == AdState.READY) {
            playAd()
        }
    }

    private fun playAd() {
        // Nothing plays when there is no current activity.
        Platform.currentActivity.get()?.let {
            vungleAd.play(it)
        }
    }

    override fun destroy() {
        // DESTROYED is dispatched only once. Removing the listener afterwards stops later Vungle
        // events from reaching this controller.
        if (state != AdState.DESTROYED) {
            dispatchAdEvent(DESTROYED)
            vungleAd.setAdListener(null)
        }
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        super.onAdLoaded(baseAd)
        if (started) {
            playAd()
        }
    }

    /**
     * The reward is the signal used for COMPLETED.
     */
    public override fun onAdRewarded(baseAd: BaseAd) {
        dispatchAdEvent(COMPLETED)
    }
}
