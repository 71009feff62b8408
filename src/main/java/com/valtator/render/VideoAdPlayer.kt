/*
 * Contract for a player that prepares, loads and plays a VastDocument ad, exposing autoplay and
 * volume, then releases.
 */
package com.valtator.render

public interface VideoAdPlayer {
    public var playWhenReady: Boolean
    public fun prepareToPlay(document: VastDocument)
    public fun pauseAtFirstFrame()
    public fun loadAd(document: VastDocument)
    public fun makePlayerAvailable()
    public val volume: Int
    public fun release()
}
