package com.valtator

/** A won bid: what to show and how. */
public interface NimbusAd {
    /** The app's name for the ad slot. */
    public fun position(): String = ""

    /** "static", "video" or "native". */
    public fun type(): String

    /** The demand network that won, which may have a renderer of its own. */
    public fun network(): String = ""

    public fun placementId(): String? = null

    public fun markup(): String

    public fun width(): Int

    public fun height(): Int

    public fun isInterstitial(): Boolean = false

    /** Hints for the renderer, such as "is_rewarded". */
    public fun renderInfo(): Map<String, String> = emptyMap()

    /** Tracking URLs by event, such as "impression_trackers" and "click_trackers". */
    public fun trackers(): Map<String, List<String>> = emptyMap()
}
