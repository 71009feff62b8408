/*
 * Connects one NimbusAd to the Unity Ads SDK, acting as both its load and show listener. Load
 * results become LOADED events or renderer errors, and show callbacks become impression, click,
 * completion and destroy events. An ad is shown only after start() sets shouldShow and either the
 * state is READY or this placement's load completes. showAd then retries on the shared coroutine
 * scope while the current activity is unusable or UnityAds.show throws.
 */
package com.valtator.render

import android.util.Log
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.internal.Components
import com.valtator.internal.Logger
import com.valtator.internal.Platform
import com.valtator.render.internal.trackEvent
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Controller that handles loading and displaying a Unity ad. Retries showing the ad when it
 * cannot be shown as the start method is called.
 */
class UnityAdController(val ad: NimbusAd) : AdController(), IUnityAdsShowListener, IUnityAdsLoadListener {
    /**
     * The ad's position is used as the object id, the same value the renderer sets when loading.
     */
    @JvmField val showOptions = UnityAdsShowOptions().apply { objectId = ad.position() }
    /**
     * Decremented once per scheduled retry in showAd; at zero, showAd reports a controller error
     * instead of trying again.
     */
    @JvmField var retries = 3 // Retry a max of 3 times
    /**
     * Cleared only after UnityAds.show returns without throwing, so a load that finishes after
     * start() still leads to a show.
     */
    @JvmField var shouldShow = false

    override fun start() {
        shouldShow = true
        if (state == AdState.READY) showAd(ad.placementId())
    }

    override fun stop() = Unit

    override fun destroy() = Unit

    override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) {
        dispatchError(NimbusError(NimbusError.ErrorType.CONTROLLER_ERROR, message, null))
    }

    override fun onUnityAdsShowStart(placementId: String) {
        ad.trackEvent(AdEvent.IMPRESSION)
        dispatchAdEvent(AdEvent.IMPRESSION)
    }

    override fun onUnityAdsShowClick(placementId: String) {
        ad.trackEvent(AdEvent.CLICKED)
        dispatchAdEvent(AdEvent.CLICKED)
    }

    override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) dispatchAdEvent(AdEvent.COMPLETED)
        else if (state == UnityAds.UnityAdsShowCompletionState.SKIPPED) dispatchAdEvent(AdEvent.SKIPPED)
        // DESTROYED follows every completion callback, whatever its completion state.
        dispatchAdEvent(AdEvent.DESTROYED)
    }

    override fun onUnityAdsAdLoaded(placementId: String) {
        dispatchAdEvent(AdEvent.LOADED)
        // Loads for other placement ids are ignored, and a show happens here only if start() has
        // already run.
        if (shouldShow && placementId == ad.placementId()) showAd(placementId)
    }

    override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
        dispatchError(NimbusError(NimbusError.ErrorType.RENDERER_ERROR, message, null))
    }

    private fun showAd(placementId: String) {
        if (state == AdState.DESTROYED || state == AdState.RESUMED) return
        when {
            retries == 0 -> {
                dispatchError(NimbusError(NimbusError.ErrorType.CONTROLLER_ERROR, "Error showing interstitial ad", null))
                destroy()
            }
            // A missing, finishing or destroyed activity skips the show call and schedules a
            // retry, as does an exception thrown by UnityAds.show.
            Platform.currentActivity.get().let { it == null || it.isFinishing || it.isDestroyed }
            || runCatching { UnityAds.show(Platform.currentActivity.get(), placementId, showOptions, this) }.isFailure
            -> Components.nimbusScope.launch {
                // Wait briefly and try to show the ad again
                retries--
                delay(64L)
                // start() calls showAd again only while the state is READY, so each retry needs
                // that state.
                start()
                Logger.log(Log.DEBUG, "Retrying start() for Nimbus Ad: ${ad.position()}")
            }
            else -> shouldShow = false
        }
    }
}
