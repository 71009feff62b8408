package com.valtator.render

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.internal.Components
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows an ad full screen, in a dialog over the activity, with the ad's inline renderer. The
 * close button shows once the delay has passed; the ad then counts as completed.
 */
public object BlockingAdRenderer : Renderer.Blocking {
    private var closeButtonDelaySeconds = 5
    private var dismissOnComplete = false

    @JvmStatic
    public fun setCloseButtonDelay(seconds: Int) {
        closeButtonDelaySeconds = seconds
    }

    /** Whether the ad closes by itself once it has completed. */
    @JvmStatic
    public fun setDismissOnComplete(dismiss: Boolean) {
        dismissOnComplete = dismiss
    }

    /** Null when there is no activity to show in, or the ad can't be rendered. */
    override fun render(ad: NimbusAd, context: Context): AdController? =
        (context as? Activity)?.let { BlockingController(ad, it, closeButtonDelaySeconds, dismissOnComplete) }
            ?.takeIf { it.renderError == null }

    internal class BlockingController(
        private val ad: NimbusAd,
        activity: Activity,
        private val closeButtonDelaySeconds: Int,
        private val dismissOnComplete: Boolean,
    ) : AdController(), AdController.Listener, Renderer.Listener {
        private val adView = NimbusAdView(activity)
        private val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setCancelable(false)
            setContentView(adView)
        }
        private val closeButton = Button(activity).apply {
            text = "Close"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            visibility = View.GONE
            setOnClickListener { destroy() }
        }
        private var inner: AdController? = null
        internal var renderError: NimbusError? = null
        private var closeTimer: Job? = null

        init {
            Renderer.loadAd(ad, adView, this)
            adView.addView(closeButton, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }

        override fun getView() = adView

        override fun getVolume(): Int = inner?.volume ?: 0

        override fun setVolume(volume: Int) {
            inner?.volume = volume
        }

        override fun onAdRendered(controller: AdController) {
            inner = controller
            controller.listeners.add(this)
            if (started) controller.start()
        }

        override fun start() {
            if (state == AdState.DESTROYED || started) return
            super.start()
            dialog.show()
            inner?.start()
            closeTimer = Components.nimbusScope.launch {
                delay(closeButtonDelaySeconds * 1000L)
                closeButton.visibility = View.VISIBLE
                closeButton.bringToFront()
                // A video completes when it ends; any other ad once it has shown this long.
                if (ad.type() != "video") onAdEvent(AdEvent.COMPLETED)
            }
        }

        override fun stop() {
            super.stop()
            inner?.stop()
        }

        override fun destroy() {
            if (state == AdState.DESTROYED) return
            closeTimer?.cancel()
            inner?.listeners?.remove(this)
            inner?.destroy()
            if (dialog.isShowing) dialog.dismiss()
            dispatchAdEvent(AdEvent.DESTROYED)
        }

        /** The inner ad's events pass on, but for its own end: the close button ends the ad. */
        override fun onAdEvent(adEvent: AdEvent) {
            when (adEvent) {
                AdEvent.DESTROYED -> Unit
                AdEvent.COMPLETED -> {
                    closeTimer?.cancel()
                    closeButton.visibility = View.VISIBLE
                    dispatchAdEvent(adEvent)
                    if (dismissOnComplete) destroy()
                }
                else -> dispatchAdEvent(adEvent)
            }
        }

        override fun onError(error: NimbusError) {
            if (inner == null) renderError = error
            dispatchError(error)
            destroy()
        }
    }
}
