package com.valtator.render

/**
 * A callback used for video event tracking
 *
 * Each event callback includes the original [VastDocument] media info
 */
public interface VideoAdPlayerCallback {

    public fun onLoaded(mediaInfo: VastDocument) { }

    public fun onAdNotReady(mediaInfo: VastDocument) { }

    /**
     * This is the only event without a default body, so every implementer must handle errors.
     */
    public fun onError(mediaInfo: VastDocument, error: VastError)

    public fun onPlay(mediaInfo: VastDocument) { }

    public fun onPause(mediaInfo: VastDocument) { }

    public fun onResume(mediaInfo: VastDocument) { }

    public fun onBuffering(mediaInfo: VastDocument) { }

    /**
     * Unlike the other events this one carries no media info, only the position and duration
     * values.
     */
    public fun onProgressUpdate(position: Long, duration: Long) { }

    public fun onEnded(mediaInfo: VastDocument) { }

    public fun onVolumeChanged(mediaInfo: VastDocument, volume: Int) { }
}
