/*
 * Plays the media file of a VAST inline ad through an ExoPlayer borrowed from the provider's pool,
 * draws it into a TextureView, and reports playback events to every registered callback. loadAd
 * picks the first entry of the bandwidth-sorted media list, caches it on an IO coroutine and
 * reports onLoaded. prepareToPlay then binds a pooled player to the view and media item. The
 * Player.Listener overrides turn state, error, volume and size changes into callback events and a
 * fitting matrix. isLoading is shared by the cache job and STATE_READY so that only one of them
 * reports onLoaded, and makePlayerAvailable or release hands the player back.
 */
package com.valtator.render

import android.graphics.Matrix
import android.util.Log
import android.view.TextureView
import android.view.View

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

import com.valtator.internal.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class VastExoPlayerVideoPlayer(
    @JvmField val auctionId: String,
    @JvmField val textureView: TextureView,
    @JvmField val provider: VideoAdRenderer.PlayerProvider,
    @JvmField val mediaInfo: VastDocument,
    @JvmField val bandwidth: Int,
    @JvmField val callbacks: MutableList<VideoAdPlayerCallback> = mutableListOf()
) : Player.Listener,
    VideoAdPlayer {

    /**
     * Passed to getTransform as the output matrix, so each size change writes into this one
     * instance.
     */
    val scaleMatrix = Matrix()
    val scope = MainScope()
    var exoPlayer: ExoPlayer? = null
    /**
     * Last position copied from the player; prepareToPlay seeks here when it binds a fresh player.
     */
    var position: Long = 0
    /**
     * Stays C.TIME_UNSET until the first sync with a known duration.
     */
    var duration: Long = C.TIME_UNSET
    var loadJob: Job? = null
    var updateJob: Job? = null

    var creativeSize: VideoSize? = null

    /**
     * Reapplies the last known video size, because the fit depends on the view's current width and
     * height. One listener serves every load; release removes it.
     */
    val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        creativeSize?.let { this.onVideoSizeChanged(it) }
    }

    /**
     * Stored on a 0–100 scale and sent to the player as a fraction, so 50 becomes 0.5f; a value
     * set with no player is applied in prepareToPlay.
     */
    override var volume: Int = 0
        set(value) {
            field = value
            exoPlayer?.volume = value * .01f
        }
    fun volume(): Int = volume
    override var playWhenReady = false
        set(value) {
            field = value
            exoPlayer?.playWhenReady = playWhenReady
        }
    /**
     * Reads the live player position, or 0 with no player, unlike position, which holds the last
     * synced value.
     */
    val videoPosition: Long get() = exoPlayer?.currentPosition ?: 0L


    var isLoading = false
    var isStarted = false

    var assetUrl: String? = null

    /**
     * Flattens the media of all creatives that have any, then orders them with sortFor; it is
     * empty if any step of the chain is null.
     */
    val mediaList by lazy {
        mediaInfo.ad
            ?.inlineAd
            ?.creatives
            ?.creatives
            ?.filter { !it.media.isNullOrEmpty() }
            ?.flatMap { it.media ?: emptyList() }
            .orEmpty()
            .sortFor(bandwidth)
    }

    /**
     * Its mediaId is the auction id, and prepareToPlay compares it against the player's current
     * item.
     */
    val mediaItem by lazy {
        MediaItem.Builder()
            .setUri(mediaList.firstOrNull()?.value)
            .setMediaId(auctionId)
            .build()
    }

    override fun loadAd(document: VastDocument) {
        // The document argument is used only for this error report; later callbacks receive
        // mediaInfo.
        val url = mediaList.firstOrNull()?.value
        if (url == null) {
            Logger.log(Log.WARN, "trying to play video with no valid url")
            callbacks.forEach { it.onError(document, VastError.mediaFileCantBePlayed) }
            return
        }
        Logger.log(Log.VERBOSE, "loading vast ${url}")
        assetUrl = url
        isLoading = true
        loadJob = scope.launch(Dispatchers.IO) {
            provider.cacheVideo(url)
            // Skips the report if STATE_READY has already sent onLoaded and cleared isLoading.
            if (isActive && isLoading) {
                scope.launch(Dispatchers.Main) {
                    callbacks.forEach { it.onLoaded(mediaInfo) }
                    isLoading = false
                }
            }
        }

        // A view keeps each listener once, so a second load adds no other.
        textureView.addOnLayoutChangeListener(layoutListener)
    }

    override fun prepareToPlay(document: VastDocument) {
        // isLoading stays true, so STATE_READY sends onLoaded in place of the cancelled cache job.
        if (isLoading) loadJob?.cancel()
        textureView.visibility = View.VISIBLE
        exoPlayer = provider.acquirePlayer(textureView.context).apply {
            addListener(this@VastExoPlayerVideoPlayer)
            volume = this@VastExoPlayerVideoPlayer.volume * .01f
            // A pooled player that already holds this item keeps its state and position, and no
            // rebind happens.
            if (currentMediaItem != mediaItem) {
                setVideoTextureView(textureView)
                setMediaItem(mediaItem)
                repeatMode = Player.REPEAT_MODE_OFF
                if (position > 0) seekTo(position)
                playWhenReady = this@VastExoPlayerVideoPlayer.playWhenReady
                prepare()
            }
        }
    }

    /**
     * Runs block before the listener is removed, so events the block triggers still reach this
     * object.
     */
    fun ExoPlayer.makeAvailable(block: ExoPlayer.() -> Unit) {
        block()
        removeListener(this@VastExoPlayerVideoPlayer)
        exoPlayer = null
        provider.offerPlayer(this)
    }

    /**
     * Stops playback but leaves the surface bound, unlike release.
     */
    override fun makePlayerAvailable() {
        exoPlayer?.let {
            it.playWhenReady = false
            it.removeListener(this)
            exoPlayer = null
            provider.offerPlayer(it)
        }
    }

    /**
     * The surface is cleared before the player returns to the pool. Cancelling the scope ends the
     * load and update jobs and mutes further volume callbacks; the layout listener goes too.
     */
    override fun release() {
        textureView.visibility = View.GONE
        textureView.removeOnLayoutChangeListener(layoutListener)
        exoPlayer?.apply {
            clearVideoSurface()
            removeListener(this@VastExoPlayerVideoPlayer)
            exoPlayer = null
            provider.offerPlayer(this)
        }
        // Launches made into a cancelled scope do not run, so this object cannot load again after
        // release.
        scope.cancel()
    }

    /**
     * The first play reports onPlay and sets isStarted, and later plays report onResume; each play
     * starts a progress loop that a pause cancels.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            if (isStarted) {
                callbacks.forEach { it.onResume(mediaInfo) }
            } else {
                // Syncs first so position and duration are current when onPlay fires.
                syncPositionIfPlayerAvailable()
                callbacks.forEach { it.onPlay(mediaInfo) }
                isStarted = true
            }
            updateJob = scope.launch {
                while (isActive) {
                    syncPositionIfPlayerAvailable()
                    when {
                        // C.TIME_UNSET is negative, so this branch covers both an unknown and a
                        // zero duration.
                        duration <= 0 ->
                            callbacks.forEach { it.onAdNotReady(mediaInfo) }
                        else ->
                            callbacks.forEach { it.onProgressUpdate(position, duration) }
                    }
                    // At 200 ms per pass, callbacks get about five updates a second.
                    delay(200)
                }
            }
        } else {
            updateJob?.cancel()
            // Pauses caused by buffering or by the end of playback leave the state off READY and
            // send no onPause.
            if (isStarted && exoPlayer?.playbackState == Player.STATE_READY) {
                callbacks.forEach { it.onPause(mediaInfo) }
            }
        }
    }

    /** Copies position and duration from the player; returns null while the duration is unknown. */
    private fun syncPositionIfPlayerAvailable() = exoPlayer
        ?.takeUnless { it.duration == C.TIME_UNSET }
        ?.apply {
            position = currentPosition
            this@VastExoPlayerVideoPlayer.duration = this.duration
        }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING ->
                callbacks.forEach { it.onBuffering(mediaInfo) }
            // Reports onLoaded only if the cache job has not already done so, and clears isLoading
            // so that it will not.
            Player.STATE_READY -> {
                if (isLoading)
                    callbacks.forEach { it.onLoaded(mediaInfo) }
                isLoading = false
            }
            Player.STATE_ENDED ->
                callbacks.forEach { it.onEnded(mediaInfo) }
        }
    }

    /**
     * Network and timeout codes map to a timeout, missing or forbidden files to not-found, and DRM
     * codes to a trafficking error; codes not listed map to a general linear error.
     */
    override fun onPlayerError(error: PlaybackException) {
        callbacks.forEach {
            it.onError(
                mediaInfo,
                when (error.errorCode) {
                    PlaybackException.ERROR_CODE_TIMEOUT,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ->
                        VastError.mediaFileTimeout
                    PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE ->
                        VastError.mediaFileCantBePlayed
                    PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
                    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
                    PlaybackException.ERROR_CODE_IO_NO_PERMISSION ->
                        VastError.mediaFileNotFound
                    PlaybackException.ERROR_CODE_DECODING_FAILED ->
                        VastError.supportedMediaFileNotFound
                    PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES,
                    PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED ->
                        VastError.mediaFileCantBePlayed
                    PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR,
                    PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED,
                    PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION,
                    PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED,
                    PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED,
                    PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED,
                    PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED,
                    PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR,
                    PlaybackException.ERROR_CODE_DRM_UNSPECIFIED ->
                        VastError.traffickingError
                    else -> VastError.generalLinearError
                }
            )
        }
    }

    override fun onVolumeChanged(volume: Float) {
        if (scope.isActive) {
            // The value is scaled back to 0–100 and truncated, so 0.333f becomes 33.
            callbacks.forEach { it.onVolumeChanged(mediaInfo, (100f * volume).toInt()) }
        }
    }

    /**
     * A TextureView stretches video to fill the view, so the scale first undoes that stretch and
     * then fits the frame inside. For a 1080×1920 view and 1920×1080 video, scale = min(0.5625,
     * 1.78) = 0.5625 and the matrix scale is (1.0, 0.316). The translate is (0, 656.25), which
     * centres a 1080×607.5 picture vertically.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        textureView.apply {
            val videoWidth = videoSize.width.toFloat()
            val videoHeight = videoSize.height.toFloat()
            val scale = minOf(width / videoWidth, height / videoHeight)
            // getTransform copies the current transform into scaleMatrix, and setScale then
            // overwrites it.
            val transformMatrix = getTransform(scaleMatrix)
            transformMatrix.setScale(videoWidth / width * scale, videoHeight / height * scale)
            transformMatrix.postTranslate(
                (width - videoSize.width * scale) / 2f,
                (height - videoSize.height * scale) / 2f
            )
            val rotation = videoSize.unappliedRotationDegrees
            // The rotation is applied about the view's origin and only for positive angles.
            if (rotation > 0) {
                transformMatrix.postRotate(rotation.toFloat())
            }
            setTransform(transformMatrix)
            creativeSize = videoSize
        }
    }

    /**
     * Shows the first frame without playing; this does nothing when no player is held.
     */
    override fun pauseAtFirstFrame() {
        exoPlayer?.run {
            seekTo(0)
            pause()
        }
    }
}
