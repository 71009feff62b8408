/*
 * Wraps a VungleBannerView. The banner's events come in through the BannerAdListener methods of
 * BaseVungleAdController. The view it reports is the banner's parent. Destroy finishes the ad,
 * detaches the banner and drops it once.
 */
package com.valtator.render

import android.view.View
import android.view.ViewGroup
import com.valtator.NimbusAd
import com.valtator.render.AdEvent.DESTROYED
import com.vungle.ads.BannerAdListener
import com.vungle.ads.VungleBannerView

public class VungleBannerAdController internal constructor(
    nimbusAd: NimbusAd,
    public var banner: VungleBannerView?,
) : BaseVungleAdController(nimbusAd), BannerAdListener {

    init {
        banner?.setAdListener(this)
    }

    /**
     * The parent is the NimbusAdView wrapper that VungleRenderer adds around the banner. The
     * result is null once destroy has cleared banner.
     */
    override fun getView(): View? = (banner?.parent as? View)

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        banner?.run {
            // Errors during teardown are swallowed, so DESTROYED is still dispatched.
            kotlin.runCatching {
                finishAd()
                setAdListener(null)
                view?.apply { (parent as? ViewGroup)?.removeView(this) }
                banner = null
            }
        }
        dispatchAdEvent(DESTROYED)
    }
}
