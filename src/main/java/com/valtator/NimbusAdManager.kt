package com.valtator

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import com.valtator.internal.Components
import com.valtator.internal.Logger
import com.valtator.internal.Platform
import com.valtator.openrtb.request.App
import com.valtator.openrtb.request.BidRequest
import com.valtator.openrtb.request.Device
import com.valtator.openrtb.response.BidResponse
import com.valtator.render.AdController
import com.valtator.render.AdState
import com.valtator.render.Renderer
import com.valtator.request.NimbusRequest
import com.valtator.request.NimbusResponse
import com.valtator.request.RequestManager
import com.valtator.request.internal.AsyncInterceptor
import com.valtator.request.internal.executeOn
import com.valtator.request.internal.incrementedSignal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** Requests ads from the auction and renders them. */
public class NimbusAdManager {

    /** Hears the response, the rendered ad and any error of one request. */
    public interface Listener : NimbusResponse.Listener, Renderer.Listener, NimbusError.Listener

    /**
     * Sends the request to the auction, after every interceptor of RequestManager has changed it.
     * The answer reaches the listener on the main thread.
     */
    public fun makeRequest(context: Context, request: NimbusRequest, listener: Listener) {
        Components.nimbusScope.launch {
            try {
                listener.onAdResponse(fetch(context, request))
            } catch (error: NimbusError) {
                listener.onError(error)
            }
        }
    }

    /**
     * Requests an ad and renders it in the view group. While the rendered ad lives, a new one
     * replaces it every refreshSeconds (none when 0).
     */
    public fun showAd(request: NimbusRequest, refreshSeconds: Int, viewGroup: ViewGroup, listener: Listener): Job =
        Components.nimbusScope.launch {
            var shown: AdController? = null
            do {
                try {
                    val response = fetch(viewGroup.context, request)
                    listener.onAdResponse(response)
                    val previous = shown
                    shown = null
                    Renderer.loadAd(response, viewGroup, object : Renderer.Listener, NimbusError.Listener {
                        override fun onAdRendered(controller: AdController) {
                            shown = controller
                            previous?.destroy()
                            listener.onAdRendered(controller)
                        }

                        override fun onError(error: NimbusError) = listener.onError(error)
                    })
                } catch (error: NimbusError) {
                    listener.onError(error)
                    return@launch
                }
                if (refreshSeconds <= 0) return@launch
                delay(refreshSeconds * 1000L)
            } while (shown?.state.let { it != null && it != AdState.DESTROYED })
        }

    private suspend fun fetch(context: Context, request: NimbusRequest): NimbusResponse {
        val url = Nimbus.requestUrl ?: throw NimbusError(NimbusError.ErrorType.NOT_INITIALIZED, "Nimbus is not initialized", null)
        request.request.fill(context)
        RequestManager.interceptors.forEach { it.modifyRequest(request) }
        RequestManager.interceptors.filterIsInstance<AsyncInterceptor>().executeOn(request)
        val body = json.encodeToString(BidRequest.serializer(), request.request)
        val answer = withContext(Dispatchers.IO) { post(url, body) }
            ?: throw NimbusError(NimbusError.ErrorType.NO_BID, "No bid for ${request.position}", null)
        return runCatching { NimbusResponse(json.decodeFromString(BidResponse.serializer(), answer)) }
            .getOrElse { throw NimbusError(NimbusError.ErrorType.NETWORK_ERROR, "Unreadable auction answer", it) }
    }

    /** The answer's body, or null when there is no bid. */
    private fun post(url: String, body: String): String? = try {
        (URL(url).openConnection() as HttpURLConnection).run {
            connectTimeout = 10_000
            readTimeout = 10_000
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Nimbus-Api-Key", Nimbus.apiKey)
            setRequestProperty("User-Agent", Platform.userAgent)
            try {
                outputStream.use { it.write(body.toByteArray()) }
                when (responseCode) {
                    HttpURLConnection.HTTP_OK -> inputStream.bufferedReader().use { it.readText() }
                    HttpURLConnection.HTTP_NO_CONTENT, HttpURLConnection.HTTP_NOT_FOUND -> null
                    else -> throw NimbusError(NimbusError.ErrorType.NETWORK_ERROR, "Auction answered $responseCode", null)
                }
            } finally {
                disconnect()
            }
        }
    } catch (e: IOException) {
        Logger.log(android.util.Log.WARN, "Auction request failed: $e")
        throw NimbusError(NimbusError.ErrorType.NETWORK_ERROR, "Auction request failed", e)
    }

    /** The app, device, test flag and session of every request. */
    private fun BidRequest.fill(context: Context) {
        if (app == null) app = App(bundle = context.packageName)
        if (device == null) {
            val metrics = context.resources.displayMetrics
            device = Device(ua = Platform.userAgent, make = Build.MANUFACTURER, model = Build.MODEL,
                osv = Build.VERSION.RELEASE, w = metrics.widthPixels, h = metrics.heightPixels)
        }
        test = if (Nimbus.testMode) 1 else 0
        ext.session_id = sessionId
        ext.signals = incrementedSignal()
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true; explicitNulls = false; encodeDefaults = true }
        val sessionId = UUID.randomUUID().toString()
    }
}
