/*
 * Renders Vungle bids. Full-screen bids become a RewardedAd or an InterstitialAd inside a
 * VungleFullScreenAdController. Inline bids become either a native ad, bound through the
 * delegate's custom view, or a banner inside a NimbusAdView wrapper. Each inline path hands its
 * controller to the listener before loading starts, so no load event arrives before the listener
 * has it. Factory registers this renderer under the "vungle" key for both blocking and inline
 * rendering.
 */
package com.valtator.render

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.internal.Component
import com.valtator.internal.Logger
import com.valtator.render.VungleNativeAdController.ViewBinder
import com.valtator.request.internal.RenderType
import com.valtator.request.internal.renderType
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.NativeAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView

/**
 * Renderer to display Vungle ad content.
 */
public object VungleRenderer : Renderer, Renderer.Blocking {
    public const val VUNGLE: String = "vungle"

    public interface Delegate {
        public fun customViewForRendering(container: ViewGroup, nativeAd: NativeAd): View
    }

    /**
     * Delegate used to render native ad types
     */
    @JvmField
    public var delegate: Delegate? = null

    /**
     * A missing placement id throws at the !!. It is logged as a warning and yields null instead
     * of a controller.
     */
    override fun render(ad: NimbusAd, context: Context): AdController? = kotlin.runCatching {
        val renderType = ad.renderType

        val vungleAd: BaseFullscreenAd = when (renderType) {
            // Only a Rewarded render type gets a RewardedAd. Every other type gets an
            // interstitial.
            RenderType.Rewarded -> RewardedAd(context, ad.placementId()!!)

            // video is also handled as interstitial
            else -> InterstitialAd(context, ad.placementId()!!)
        }

        VungleFullScreenAdController(ad, vungleAd, ad.markup())
    }.onFailure {
        Logger.log(Log.WARN, "Error loading Vungle Ad: ${it.localizedMessage}")
    }.getOrNull()

    override fun <T> render(ad: NimbusAd, container: ViewGroup, listener: T)
            where T : Renderer.Listener, T : NimbusError.Listener {
        kotlin.runCatching {
            val renderType = ad.renderType

            // Native bids use the delegate's view. Every other render type is drawn as a banner.
            when (renderType) {
                RenderType.Native -> with(container.context) {
                    val vungleAd = NativeAd(this, ad.placementId()!!)
                    // The adapter returns true only when a delegate is set. It then stores the
                    // delegate's view in the binder and fills the container with it.
                    val binder = ViewBinder { binder ->
                        delegate?.customViewForRendering(container, vungleAd)?.let {
                            binder.view = it
                            container.addView(it, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                            true
                        } ?: false
                    }
                    // The listener is set on the ad first, and the controller reaches the listener
                    // before load is called.
                    VungleNativeAdController(ad, binder).also { controller ->
                        vungleAd.setAdListener(controller)
                        listener.onAdRendered(controller)
                        // Blank markup is passed as null.
                        vungleAd.load(ad.markupOrNull)
                    }
                }
                else -> {
                    val vungleAd = VungleBannerView(
                        container.context,
                        ad.placementId()!!,
                        ad.adSize
                    )
                    VungleBannerAdController(ad, vungleAd).also { controller ->
                        val wrapper = NimbusAdView(container.context)
                        // The wrapper fills the container, and the banner is centred inside it.
                        wrapper.addView(vungleAd, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER))
                        container.addView(wrapper)
                        listener.onAdRendered(controller)
                        vungleAd.load(ad.markupOrNull)
                    }
                }
            }
        }.onFailure {
            // Any exception in either path reports a RENDERER_ERROR that names the placement,
            // which may be null.
            listener.onError(renderError(ad.placementId(), it))
        }
    }

    internal fun renderError(placement: String?, exception: Throwable?): NimbusError =
        NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "Error loading Vungle Ad $placement", exception)

    /**
     * Turns blank markup into null, for example "" or whitespace only.
     */
    internal val NimbusAd.markupOrNull: String? get() = markup().ifBlank { null }

    /**
     * 320×50 maps to BANNER and 300×50 to BANNER_SHORT. Any width with height 90 maps to the
     * leaderboard size, and any width with height 250 maps to MREC. Every other size, such as
     * 728×50, is built from the exact width and height.
     */
    internal val NimbusAd.adSize: VungleAdSize
        get() = when (height()) {
            50 -> when (width()) {
                320 -> VungleAdSize.BANNER
                300 -> VungleAdSize.BANNER_SHORT
                else -> VungleAdSize.getAdSizeWithWidthAndHeight(width(), height())
            }
            90 -> VungleAdSize.BANNER_LEADERBOARD
            250 -> VungleAdSize.MREC
            else -> VungleAdSize.getAdSizeWithWidthAndHeight(width(), height())
        }

    /**
     * Factory component that will register [VungleRenderer] as the blocking and inline
     * renderer for the [VUNGLE] key.
     */
    public class Factory : Component {
        override fun install() {
            // Replaces any renderers already registered under the same key.
            Renderer.BLOCKING.put(VUNGLE, VungleRenderer)
            Renderer.INLINE.put(VUNGLE, VungleRenderer)
        }
    }
}
