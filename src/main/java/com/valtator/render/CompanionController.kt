/*
 * Shows a VAST companion (end card) inside a NimbusAdView once it is requested. At construction it
 * collects the companions from the inline ad's creatives and orders them for the ad's size. If the
 * first static companion can render natively, it also starts downloading that image on the IO
 * dispatcher. showCompanion then takes one of three paths: the bundled end card layout when every
 * companion is the injected default, a native ImageView when the preloaded bitmap decodes, or
 * otherwise the first companion markup rendered through a StaticAdRenderer. Clicks and errors go
 * to the Listener, VAST tracking and error events go to the document, and destroy releases any web
 * controller.
 */
package com.valtator.render

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.collection.SimpleArrayMap
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.NimbusError.ErrorType
import com.valtator.render.VastDocument.TrackingEvent
import com.valtator.util.Macro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

public class CompanionController internal constructor(
    public val ad: NimbusAd,
    public val document: VastDocument,
    public val scope: CoroutineScope,
) {

    private val okHttpClient by lazy { OkHttpClient() }
    /**
     * Companions are ordered by sortByAspectRatioAndResourceType against the ad's width and
     * height, so every "first" lookup below favours the earliest companion in that order.
     */
    internal val companions = document.ad
        ?.inlineAd?.creatives?.creatives
        ?.flatMap { it.companions }
        .orEmpty()
        .sortByAspectRatioAndResourceType(ad.width(), ad.height())

    internal val staticCompanion = companions.firstOrNull { companion ->
        companion.resource is VastCompanionResource.Static
    }

    /**
     * This must stay below staticCompanion, because property initializers run in order and
     * preloadStatic reads it. The download therefore begins as soon as the controller is
     * constructed, before showCompanion is called.
     */
    internal val staticPreload = preloadStatic()

    /**
     * With an empty list, all() returns true, so an ad with no companions also gets the default
     * end card.
     */
    private val isDefaultCompanion = companions.all { it.id == "nimbus-injected" }

    public interface Listener {
        public fun onCompanionClicked()

        public fun onCompanionError(error: NimbusError)
    }

    private fun preloadStatic(): Deferred<Result<Bitmap?>>? = staticCompanion?.let { companion ->
        (companion.resource as? VastCompanionResource.Static)?.takeIf { it.canRenderNative }?.let { resource ->
            scope.async(Dispatchers.IO) {
                runCatching {
                    okHttpClient.newCall(Request.Builder().url(resource.url).get().build()).execute().use {
                        // A missing body or an image that BitmapFactory cannot decode still yields
                        // a successful Result holding null, and showCompanion then falls back to
                        // the web companion.
                        it.body?.byteStream()?.let(BitmapFactory::decodeStream)
                    }
                }.onFailure {
                    // A thrown exception reports the VAST error and leaves a failed Result, whose
                    // getOrNull is also null.
                    document.fireError(VastError.cantFetchCompanionResource)
                }
            }
        }
    }

    private fun renderWebViewCompanion(
        adView: NimbusAdView,
        macros: Map<Macro, String>,
        listener: Listener,
    ) = scope.launch(Dispatchers.Main) {
        // This takes markup from the first companion that has any, not necessarily the static
        // companion.
        when (val markup = companions.firstNotNullOfOrNull { it.markup }) {
            // No companion has renderable markup, show the default end card
            null -> showDefaultCompanion(adView)
            else -> (Renderer.INLINE.firstValueOrNull { it is StaticAdRenderer } as? StaticAdRenderer ?: StaticAdRenderer())
                .render(CompanionNimbusAd(ad, markup), adView, false, object : Renderer.Listener, NimbusError.Listener {
                    override fun onAdRendered(controller: AdController) {
                        document.fireEvent(TrackingEvent.creativeView, macros)
                        // The controller is kept so that destroy can release it later.
                        staticController = controller
                        controller.listeners.add(object : AdController.Listener {
                            override fun onAdEvent(adEvent: AdEvent) {
                                if (adEvent == AdEvent.CLICKED) listener.onCompanionClicked()
                            }

                            override fun onError(error: NimbusError) {
                                document.fireError(VastError.cantFetchCompanionResource)
                                listener.onCompanionError(
                                    NimbusError(ErrorType.RENDERER_ERROR, "Error rendering static web companion", error)
                                )
                            }
                        })
                    }
                    override fun onError(error: NimbusError) {
                        document.fireError(VastError.cantFetchCompanionResource)
                        listener.onCompanionError(
                            NimbusError(ErrorType.RENDERER_ERROR, "Error rendering web companion ad", error)
                        )
                    }
                })
        }
    }

    private fun showStaticCompanion(
        bitmap: Bitmap,
        adView: NimbusAdView,
        macros: Map<Macro, String>,
        listener: Listener,
    ) = scope.launch(Dispatchers.Main) {
        ImageView(adView.context).apply {
            setImageBitmap(bitmap)
            scaleType = ImageView.ScaleType.CENTER_CROP
            // A companion with no declared width or height fills the parent on that axis; declared
            // sizes are passed as-is.
            layoutParams = FrameLayout.LayoutParams(
                staticCompanion?.width ?: FrameLayout.LayoutParams.MATCH_PARENT,
                staticCompanion?.height ?: FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            adView.addView(this)
            document.fireEvent(TrackingEvent.creativeView, macros)
            setOnClickListener {
                // The click-through is the shown companion's own; without one the tap opens nothing.
                staticCompanion?.clickThrough?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }?.apply {
                    // When no activity can handle the URI, nothing is started and no click is
                    // reported.
                    resolveActivity(adView.context.packageManager)?.let {
                        adView.context.startActivity(this)
                        listener.onCompanionClicked()
                    }
                }
            }
        }
    }

    /**
     * Only exceptions raised while choosing and starting a path reach onFailure. The Result
     * carries either a Job or Unit.
     */
    internal fun showCompanion(adView: NimbusAdView, macros: Map<Macro, String>, listener: Listener): Result<Any> =
        runCatching {
            when {
                isDefaultCompanion -> showDefaultCompanion(adView)
                else -> scope.launch(Dispatchers.IO) {
                    when (val deferred = staticPreload) {
                        null -> renderWebViewCompanion(adView, macros, listener)
                        else -> when (val bitmap = deferred.await().getOrNull()) {
                            null -> renderWebViewCompanion(adView, macros, listener)
                            else -> showStaticCompanion(bitmap, adView, macros, listener)
                                ?: renderWebViewCompanion(adView, macros, listener)
                        }
                    }
                }
            }
        }.onFailure {
            // Errors from the launched coroutines are not caught here; they are reported through
            // the render callbacks instead.
            listener.onCompanionError(NimbusError(ErrorType.RENDERER_ERROR, "Error rendering companion ad", it))
        }

    private fun showDefaultCompanion(adView: NimbusAdView) {
        // Passing true for attachToRoot adds the end card straight into adView.
        LayoutInflater.from(adView.context).inflate(
            R.layout.nimbus_endcard,
            adView,
            true
        )
    }

    /**
     * This is set only by the web companion path, so the native image and default paths leave it
     * null.
     */
    internal var staticController: AdController? = null

    internal fun destroy() {
        staticController?.destroy()
        staticController = null
    }

    private inline fun <K, T> SimpleArrayMap<K, T>.firstValueOrNull(predicate: (T) -> Boolean): T? {
        // The map is walked by index, and the first value that matches in storage order is
        // returned.
        for (index in 0 until size()) valueAt(index).let { if (predicate(it)) return it }
        return null
    }
}
