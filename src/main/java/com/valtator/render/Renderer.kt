package com.valtator.render

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.request.NimbusResponse

/** Renders an ad inline, in a view group of the app's. */
public interface Renderer {

    /** Hears the controller of an ad once it is rendered. */
    public fun interface Listener {
        public fun onAdRendered(controller: AdController)
    }

    public fun <T> render(ad: NimbusAd, container: ViewGroup, listener: T) where T : Listener, T : NimbusError.Listener

    /** Renders an ad that takes the whole screen. */
    public interface Blocking {
        public fun render(ad: NimbusAd, context: Context): AdController?
    }

    public companion object {
        /** Full-screen renderers by network, or by the render type of a network that has none. */
        @JvmField
        public val BLOCKING: ArrayMap<String, Blocking> = ArrayMap()

        /** Inline renderers by network, or by the render type of a network that has none. */
        @JvmField
        public val INLINE: ArrayMap<String, Renderer> = ArrayMap()

        /** Renders the ad in the container: the listener hears the controller or the error. */
        @JvmStatic
        public fun <T> loadAd(ad: NimbusAd, container: ViewGroup, listener: T) where T : Listener, T : NimbusError.Listener {
            val renderer = INLINE[ad.network()] ?: INLINE[ad.typeKey]
                ?: return listener.onError(NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "No renderer for ${ad.type()} ads", null))
            renderer.render(ad, container, listener)
        }

        /**
         * Renders the response full screen over the activity; the ad shows when the controller
         * starts. Null when it can't be rendered.
         */
        @JvmStatic
        public fun loadBlockingAd(response: NimbusResponse, activity: Activity): AdController? =
            (BLOCKING[response.network()] ?: BlockingAdRenderer).render(response, activity)
    }
}

/** The key of the renderer for an ad's type, where its network has no renderer. */
internal val NimbusAd.typeKey: String
    get() = if (type() == "video") "video" else "static"
