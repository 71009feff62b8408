package com.valtator

import android.app.Activity
import android.app.Application
import android.content.Context
import android.webkit.WebSettings
import com.valtator.internal.Platform
import com.valtator.render.Renderer
import com.valtator.render.StaticAdRenderer
import com.valtator.render.UnityAdsRenderer
import com.valtator.render.VideoAdRenderer
import com.valtator.render.VungleRenderer
import java.lang.ref.WeakReference

/** The SDK's settings: where the auction is, the publisher's key, and test mode. */
public object Nimbus {
    /** The auction's address, which requests are posted to. */
    @JvmStatic
    public var requestUrl: String? = null
        private set

    @JvmStatic
    public var apiKey: String? = null
        private set

    /** Bids from a test auction: nothing is paid. */
    @JvmStatic
    public var testMode: Boolean = false

    @JvmStatic
    public val userAgent: String get() = Platform.userAgent

    private var startedFor: Application? = null

    /**
     * Starts the SDK: tracks the current activity, reads the user agent and installs the
     * renderers.
     */
    @JvmStatic
    public fun initialize(context: Context, requestUrl: String, apiKey: String) {
        val app = context.applicationContext as Application
        if (startedFor !== app) {
            startedFor = app
            com.valtator.internal.application = app
            app.registerActivityLifecycleCallbacks(Platform.activityTracker)
            Platform.userAgent = runCatching { WebSettings.getDefaultUserAgent(app) }.getOrDefault(Platform.userAgent)
            listOf(StaticAdRenderer(), VideoAdRenderer(), UnityAdsRenderer(), VungleRenderer.Factory()).forEach { it.install() }
        }
        if (context is Activity) Platform.currentActivity = WeakReference(context)
        this.requestUrl = requestUrl
        this.apiKey = apiKey
    }
}
