/*
 * Shows a Vungle native ad through a caller-supplied view. When Vungle reports a load, the
 * controller checks that it got a NativeAd, gives it to the ViewBinder, and runs the binder's
 * adapter. The adapter builds and attaches the view. LOADED is dispatched only after a successful
 * bind. A wrong ad type or a failed bind dispatches a RENDERER_ERROR and then destroys the
 * controller. Destroy releases the binder, which unregisters the ad and detaches its view.
 */
package com.valtator.render

import android.view.View
import android.view.ViewGroup
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.render.AdEvent.DESTROYED
import com.valtator.render.AdEvent.LOADED
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.NativeAdListener

public class VungleNativeAdController internal constructor(
    nimbusAd: NimbusAd,
    private val viewBinder : ViewBinder,
) : BaseVungleAdController(nimbusAd), NativeAdListener {

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        viewBinder.release()
        dispatchAdEvent(DESTROYED)
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // A loaded ad of any other type cannot be bound, so the controller reports an error and
        // tears down.
        if (baseAd !is NativeAd) {
            dispatchError(
                NimbusError(
                    NimbusError.ErrorType.RENDERER_ERROR,
                    "Error loading native ad.",
                    null
                )
            )
            return destroy()
        }
        viewBinder.ad = baseAd
        // A false result from the adapter means no view was made. With the adapter VungleRenderer
        // builds, that happens when no delegate is set.
        when (viewBinder.bind()) {
            true -> dispatchAdEvent(LOADED)
            else -> {
                dispatchError(
                    NimbusError(
                        NimbusError.ErrorType.RENDERER_ERROR,
                        "Error binding native view. Please set VungleRenderer.delegate",
                        null
                    )
                )
                // Releases the ad before the error path finishes, so nothing stays registered.
                destroy()
            }
        }
    }

    /**
     * Holds the ad and the view built for it. The adapter receives the binder itself, so it can
     * set view before returning true.
     */
    public class ViewBinder internal constructor(
        public val bindingAdapter: (ViewBinder) -> Boolean,
    ) {
        @JvmField
        public var view: View? = null
        @JvmField
        public var ad: NativeAd? = null

        public fun bind(): Boolean = bindingAdapter(this)

        /**
         * Unregisters and drops the ad, then removes the view from its parent. Fields already null
         * are skipped.
         */
        public fun release() {
            ad?.unregisterView()
            ad?.setAdListener(null)
            ad = null

            (view?.parent as? ViewGroup)?.removeView(view)
            view = null
        }
    }
}
