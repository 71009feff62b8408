package com.valtator.render

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.VerificationProvider
import com.valtator.internal.Component
import com.valtator.internal.application
import com.valtator.render.internal.OMSession
import com.valtator.render.internal.trackEvent
import com.iab.omid.library.adsbynimbus.Omid
import com.iab.omid.library.adsbynimbus.ScriptInjector

fun NimbusAd.markupByInjecting(
    providers: List<VerificationProvider> = emptyList()
): String = if (Omid.isActive().let { it || Omid.activate(application).let { Omid.isActive() } }) {
    StringBuilder().apply {
        append(ScriptInjector.injectScriptContentIntoHtml(OMSession.serviceJs, markup()))

        // With no closing body tag, verification markup is placed at the start of the document.
        val endBodyIndex = lastIndexOf("</body>").coerceAtLeast(0)
        // Each provider is inserted at the same index, so later providers end up before earlier
        // ones.
        providers.forEach {
            insert(endBodyIndex, it.verificationMarkup(this@markupByInjecting))
        }
    }.toString()
} else {
    markup()
}

/** Renders static HTML ads in a web view: inline, and full screen through BlockingAdRenderer. */
public class StaticAdRenderer : Renderer, Component {

    /** Renders static ads for every network that has no renderer of its own. */
    override fun install() {
        Renderer.INLINE["static"] = this
    }

    override fun <T> render(ad: NimbusAd, container: ViewGroup, listener: T) where T : Renderer.Listener, T : NimbusError.Listener =
        render(ad, container, true, listener)

    /**
     * As render, but an ad that should not start by itself once it shows, such as an end card,
     * passes false for autoStart.
     */
    public fun <T> render(ad: NimbusAd, container: ViewGroup, autoStart: Boolean, listener: T) where T : Renderer.Listener, T : NimbusError.Listener {
        try {
            val adView = NimbusAdView(container.context)
            val webView = WebView(container.context).apply {
                settings.javaScriptEnabled = true
                setBackgroundColor(Color.TRANSPARENT)
            }
            adView.addView(webView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            container.addView(adView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            val controller = StaticAdController(ad, adView, webView, autoStart)
            webView.loadDataWithBaseURL("https://static.ad/", ad.markupByInjecting(), "text/html", "UTF-8", null)
            listener.onAdRendered(controller)
            controller.loaded()
        } catch (e: Exception) {
            listener.onError(NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "Error rendering static ad", e))
        }
    }

    /**
     * A static ad: it makes its impression once it starts or shows, and a link followed in it is a
     * click that opens outside the app.
     */
    internal class StaticAdController(
        private val ad: NimbusAd,
        private val adView: NimbusAdView,
        private val webView: WebView,
        private val autoStart: Boolean,
    ) : AdController() {
        init {
            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (state == AdState.DESTROYED) return true
                    ad.trackEvent(AdEvent.CLICKED)
                    dispatchClickDetected()
                    runCatching {
                        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    return true
                }
            }
        }

        override fun getView() = adView

        internal fun loaded() {
            dispatchAdEvent(AdEvent.LOADED)
            // An inline ad starts by itself once it shows.
            if (autoStart) adView.post { if (adView.isShown) start() }
        }

        override fun start() {
            super.start()
            if (state == AdState.READY) {
                ad.trackEvent(AdEvent.IMPRESSION)
                dispatchAdEvent(AdEvent.IMPRESSION)
            }
        }

        override fun destroy() {
            if (state == AdState.DESTROYED) return
            (adView.parent as? ViewGroup)?.removeView(adView)
            webView.destroy()
            dispatchAdEvent(AdEvent.DESTROYED)
        }
    }
}
