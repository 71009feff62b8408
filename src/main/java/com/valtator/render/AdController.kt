package com.valtator.render

import android.view.View
import com.valtator.NimbusError
import java.util.concurrent.CopyOnWriteArraySet

/** What can happen to a shown ad. */
public enum class AdEvent {
    LOADED,
    IMPRESSION,
    CLICKED,
    PAUSED,
    RESUMED,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETED,
    SKIPPED,
    VOLUME_CHANGED,
    DESTROYED,
}

public enum class AdState {
    LOADING,
    READY,
    RESUMED,
    PAUSED,
    DESTROYED,
}

/**
 * Controls one rendered ad and tells its listeners what happens to it. The state follows the
 * events dispatched: loaded is ready, an impression or resume is resumed, and so on.
 */
public abstract class AdController {

    public interface Listener : NimbusError.Listener {
        public fun onAdEvent(adEvent: AdEvent)
    }

    @get:JvmName("listeners")
    public val listeners: MutableSet<Listener> = CopyOnWriteArraySet()

    public var state: AdState = AdState.LOADING
        protected set

    /** Whether the ad should play as soon as it is ready. */
    protected var started: Boolean = false

    /** The ad's volume, 0 to 100. */
    public open var volume: Int = 0

    /** The view the ad shows in, if it has one. */
    public open fun getView(): View? = null

    public open fun start() {
        started = true
    }

    public open fun stop() {
        started = false
    }

    public open fun destroy() {
        if (state != AdState.DESTROYED) dispatchAdEvent(AdEvent.DESTROYED)
    }

    protected fun dispatchAdEvent(adEvent: AdEvent) {
        when (adEvent) {
            AdEvent.LOADED -> state = AdState.READY
            AdEvent.IMPRESSION, AdEvent.RESUMED -> state = AdState.RESUMED
            AdEvent.PAUSED -> state = AdState.PAUSED
            AdEvent.DESTROYED -> state = AdState.DESTROYED
            else -> Unit
        }
        listeners.forEach { it.onAdEvent(adEvent) }
    }

    protected fun dispatchError(error: NimbusError) {
        listeners.forEach { it.onError(error) }
    }

    internal fun dispatchClickDetected() {
        dispatchAdEvent(AdEvent.CLICKED)
    }
}
