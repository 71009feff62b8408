// Stand-in for the Vungle (Liftoff) ad service's ads (not rebuilt). A load answers on the main
// thread: loaded when the SDK has started and the bid's markup is given, else failed. A play
// reports start, impression, (the reward for a rewarded ad,) and end as the user closes it.
package com.vungle.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

public interface BaseAdListener {
    public fun onAdLoaded(baseAd: BaseAd)
    public fun onAdStart(baseAd: BaseAd)
    public fun onAdImpression(baseAd: BaseAd)
    public fun onAdEnd(baseAd: BaseAd)
    public fun onAdClicked(baseAd: BaseAd)
    public fun onAdLeftApplication(baseAd: BaseAd)
    public fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    public fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
}

public interface RewardedAdListener : BaseAdListener {
    public fun onAdRewarded(baseAd: BaseAd)
}

public interface BannerAdListener : BaseAdListener

public interface NativeAdListener : BaseAdListener

public abstract class BaseAd(public val placementId: String) {
    internal val main = Handler(Looper.getMainLooper())
    protected var listener: BaseAdListener? = null
    internal var loaded = false

    public fun setAdListener(listener: BaseAdListener?) {
        this.listener = listener
    }

    /**
     * Any non-empty markup loads once init has succeeded and null fails, unlike the Vungle SDK,
     * where null loads a non-bidding placement.
     */
    public fun load(adMarkup: String?) {
        main.post {
            loaded = VungleAds.isInitialized() && !adMarkup.isNullOrEmpty()
            if (loaded) listener?.onAdLoaded(this)
            else listener?.onAdFailedToLoad(this, VungleError("No ad for $placementId"))
        }
    }
}

public abstract class BaseFullscreenAd(context: Context, placementId: String) : BaseAd(placementId) {
    /**
     * Nothing is shown: start, impression, any reward and end fire in one post, while the Vungle
     * SDK ends once the user closes the ad.
     */
    public fun play(activity: Activity) {
        main.post {
            val listener = listener ?: return@post
            if (!loaded) return@post listener.onAdFailedToPlay(this, VungleError("Ad not loaded"))
            loaded = false
            listener.onAdStart(this)
            listener.onAdImpression(this)
            if (this is RewardedAd) (listener as? RewardedAdListener)?.onAdRewarded(this)
            listener.onAdEnd(this)
        }
    }
}

public class InterstitialAd(context: Context, placementId: String) : BaseFullscreenAd(context, placementId)

public class RewardedAd(context: Context, placementId: String) : BaseFullscreenAd(context, placementId)

public class NativeAd(context: Context, placementId: String) : BaseAd(placementId) {
    public fun unregisterView(): Unit = Unit
}

public class VungleAdSize(public val width: Int, public val height: Int) {
    public companion object {
        @JvmField public val BANNER: VungleAdSize = VungleAdSize(320, 50)
        @JvmField public val BANNER_SHORT: VungleAdSize = VungleAdSize(300, 50)
        @JvmField public val BANNER_LEADERBOARD: VungleAdSize = VungleAdSize(728, 90)
        @JvmField public val MREC: VungleAdSize = VungleAdSize(300, 250)

        @JvmStatic
        public fun getAdSizeWithWidthAndHeight(width: Int, height: Int): VungleAdSize = VungleAdSize(width, height)
    }
}

/** A banner: it shows once loaded, and makes its impression then. */
public class VungleBannerView(context: Context, placementId: String, public val adSize: VungleAdSize) : FrameLayout(context) {
    private val ad = object : BaseAd(placementId) {}

    public fun setAdListener(listener: BaseAdListener?) {
        ad.setAdListener(listener?.let { outer ->
            object : BaseAdListener by outer {
                override fun onAdLoaded(baseAd: BaseAd) {
                    outer.onAdLoaded(baseAd)
                    outer.onAdImpression(baseAd)
                }
            }
        })
    }

    public fun load(adMarkup: String?): Unit = ad.load(adMarkup)

    /**
     * Only the listener is dropped; the Vungle SDK also destroys the banner.
     */
    public fun finishAd() {
        ad.setAdListener(null)
    }
}
