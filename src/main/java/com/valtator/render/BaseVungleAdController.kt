/*
 * Turns Vungle ad callbacks into this controller's events. Load, impression and click each
 * dispatch an ad event, and impressions and clicks are also tracked against the Nimbus ad. Load
 * and playback failures are wrapped as controller errors, and the controller is then destroyed, as
 * it also is when the ad ends.
 */
package com.valtator.render

import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.render.AdEvent.CLICKED
import com.valtator.render.AdEvent.IMPRESSION
import com.valtator.render.AdEvent.LOADED
import com.valtator.render.internal.trackEvent
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.VungleError

public abstract class BaseVungleAdController internal constructor(
    internal val nimbusAd: NimbusAd,
) : AdController(), BaseAdListener {

    override fun onAdLoaded(baseAd: BaseAd) = dispatchAdEvent(LOADED)

    override fun onAdImpression(baseAd: BaseAd) {
        nimbusAd.trackEvent(IMPRESSION)
        dispatchAdEvent(IMPRESSION)
    }

    override fun onAdClicked(baseAd: BaseAd) {
        nimbusAd.trackEvent(CLICKED)
        dispatchAdEvent(CLICKED)
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        dispatchError(
            NimbusError(
                NimbusError.ErrorType.CONTROLLER_ERROR,
                message = "Error during Vungle ad load ${adError.errorMessage}",
                throwable = adError,
            )
        )
        // The error is dispatched first so listeners receive it before teardown.
        destroy()
    }

    /**
     * Start produces no event or tracking.
     */
    override fun onAdStart(baseAd: BaseAd) = Unit

    override fun onAdEnd(baseAd: BaseAd) {
        // The ad ending destroys the controller without dispatching any completion event.
        destroy()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) = Unit

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        dispatchError(
            NimbusError(
                NimbusError.ErrorType.CONTROLLER_ERROR,
                message = "Error during Vungle ad playback ${adError.errorMessage}",
                throwable = adError,
            )
        )
        destroy()
    }
}
