/*
 * Turns a bid's VAST markup into a playing video. It builds a black NimbusAdView holding a
 * TextureView and hands a VideoAdController to the listener before loading starts. The controller
 * registers as the callback of a VastExoPlayerVideoPlayer, turns each player event into VAST
 * tracker fires and ad events, and shows the companion end card once the video ends. Players and
 * the disk cache come from the replaceable playerProvider. The default provider keeps a
 * least-recently-used cache in the app's cache directory and a queue of players for reuse.
 */
package com.valtator.render

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.internal.Component
import com.valtator.internal.Components
import com.valtator.internal.Logger
import com.valtator.internal.Platform
import com.valtator.internal.application
import com.valtator.render.VastDocument.TrackingEvent
import com.valtator.render.internal.trackEvent
import com.valtator.request.NimbusResponse
import com.valtator.util.Macro
import java.io.File
import java.util.Locale

/**
 * The bar runs from 0 to 100, so onProgressUpdate can set a percentage directly. It starts hidden,
 * and VideoAdController shows it on play. Its height is getPx(3), and it is pinned to the bottom
 * edge.
 */
val NimbusAdView.progressBar: ProgressBar
    get() {
        // Reuses a bar already in the layout; otherwise it builds one under that id and adds it to
        // this view, so later calls find it.
        return findViewById(R.id.nimbus_progress) ?: ProgressBar(
            context,
            null,
            android.R.attr.progressBarStyleHorizontal,
        ).apply {
            id = R.id.nimbus_progress
            max = 100
            isIndeterminate = false
            visibility = GONE
            progressTintList = ColorStateList.valueOf(Color.parseColor("#039C9E"))
            addView(
                this,
                FrameLayout.LayoutParams(MATCH_PARENT, getPx(3), Gravity.BOTTOM)
            )
        }
    }


/**
 * Works like progressBar. It returns the view already under nimbus_logo, or builds one getPx(54)
 * wide and getPx(16) high in the bottom start corner and adds it to this view.
 */
val NimbusAdView.logo: ImageView
    get() = findViewById(R.id.nimbus_logo) ?: ImageView(context).apply {
        id = R.id.nimbus_logo
        setImageResource(R.drawable.ic_nimbus_logo)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        adjustViewBounds = true
        setPadding(getPx(16), 0, 0, getPx(8))

        bringToFront()

        addView(
            this,
            FrameLayout.LayoutParams(getPx(54), getPx(16), Gravity.BOTTOM or Gravity.START)
        )
    }

/** Renders VAST video bids: the video plays with ExoPlayer, then the end card shows. */
public class VideoAdRenderer : Renderer, Component {

    /** Another way to play video ads, which installs itself in place of this one. */
    public interface Delegate

    /** Caches the videos and lends the players that play them. */
    public interface PlayerProvider {
        /**
         * The default downloads the whole file into the cache with CacheWriter, which blocks until
         * the download ends or fails.
         */
        public fun cacheVideo(url: String)

        /**
         * The caller keeps the returned player until it hands it back through offerPlayer.
         */
        public fun acquirePlayer(context: Context): ExoPlayer

        /**
         * The default pauses the player and queues it for the next acquirePlayer.
         */
        public fun offerPlayer(player: ExoPlayer)
    }

    /** Renders video bids for every network that has no renderer of its own. */
    override fun install() {
        // Replaces whatever renderer was registered under the "video" key.
        Renderer.INLINE["video"] = this
    }

    override fun <T> render(ad: NimbusAd, container: ViewGroup, listener: T) where T : Renderer.Listener, T : NimbusError.Listener {
        // A parse exception reports a RENDERER_ERROR and returns before any view is added or any
        // tracker fires.
        val document = runCatching { parseVast(ad.markup()) }.getOrElse {
            return listener.onError(NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "Unreadable VAST document", it))
        }
        // A document with no playable media file reports the VAST error to its own error trackers
        // and then fails the render.
        if (!document.isValid()) {
            document.fireError(VastError.supportedMediaFileNotFound)
            return listener.onError(NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "No playable media file", null))
        }
        val adView = NimbusAdView(container.context).apply { setBackgroundColor(Color.BLACK) }
        val textureView = TextureView(container.context)
        adView.addView(textureView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER))
        container.addView(adView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Uses the bid's auction id, or the ad position when the ad is not a NimbusResponse or has
        // no bid.
        val auctionId = (ad as? NimbusResponse)?.bid?.auction_id ?: ad.position()
        val player = VastExoPlayerVideoPlayer(auctionId, textureView, playerProvider, document, bandwidthKbps(container.context))
        // The controller subscribes to player callbacks in its init block, so it has to exist
        // before loadAd below. Otherwise onLoaded and early errors would reach no one.
        val controller = VideoAdController(ad, adView, document, player)
        listener.onAdRendered(controller)
        player.loadAd(document)
    }

    /** The download speed of the current network, to pick the media file that suits it. */
    private fun bandwidthKbps(context: Context): Int = runCatching {
        // A missing service, active network or capabilities makes a !! throw, and the result falls
        // back to DEFAULT_BANDWIDTH_KBPS, which is 1000.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        connectivity.getNetworkCapabilities(connectivity.activeNetwork)!!.linkDownstreamBandwidthKbps
    }.getOrDefault(DEFAULT_BANDWIDTH_KBPS)

    public companion object {
        private const val DEFAULT_BANDWIDTH_KBPS = 1000

        /** The video types that requests ask for. */
        @JvmField
        public var sMimeTypes: Array<String> = arrayOf("video/mp4")

        /** Caches and plays the videos. */
        @JvmField
        public var playerProvider: PlayerProvider = CachingPlayerProvider
    }

    /**
     * Keeps the videos in a cache on disk, and plays them from it; players are kept for the next
     * ad.
     */
    private object CachingPlayerProvider : PlayerProvider {
        /**
         * Idle players waiting for reuse, oldest first. Every access locks the deque itself.
         */
        private val players = ArrayDeque<ExoPlayer>()

        /**
         * Built on first use, so the cache directory and its database open only when a video is
         * first cached or a player is first built. The evictor holds 50 shl 20 = 52,428,800 bytes.
         * FLAG_IGNORE_CACHE_ON_ERROR reads from the network when the cache fails.
         */
        private val dataSourceFactory by lazy {
            val cache = SimpleCache(File(application.cacheDir, "nimbus_video"), LeastRecentlyUsedCacheEvictor(50L shl 20),
                StandaloneDatabaseProvider(application))
            CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory().setUserAgent(Platform.userAgent))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }

        override fun cacheVideo(url: String) {
            // A failure is logged and swallowed, so callers never see it. Players still read
            // through the same factory.
            runCatching { CacheWriter(dataSourceFactory.createDataSource(), DataSpec(Uri.parse(url)), null, null).cache() }
                .onFailure { Logger.log(Log.WARN, "Video not cached: $it") }
        }

        /**
         * Reuses the oldest queued player if there is one. Otherwise it builds a player whose
         * media source reads through the cache, so a video cached earlier plays from disk.
         */
        override fun acquirePlayer(context: Context): ExoPlayer = synchronized(players) { players.removeFirstOrNull() }
            ?: ExoPlayer.Builder(context).setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory)).build()

        override fun offerPlayer(player: ExoPlayer) {
            // Paused first, so the next borrower's player does not start as soon as it is
            // prepared.
            player.playWhenReady = false
            synchronized(players) { players.addLast(player) }
        }
    }
}

/**
 * Plays one VAST video: its events fire the document's trackers and reach the listeners; the end
 * card shows once the video has ended.
 */
internal class VideoAdController(
    private val ad: NimbusAd,
    private val adView: NimbusAdView,
    private val document: VastDocument,
    private val player: VastExoPlayerVideoPlayer,
) : AdController(), VideoAdPlayerCallback, CompanionController.Listener {
    /**
     * The end card. It is shown from onEnded and destroyed together with this controller.
     */
    private val companion = CompanionController(ad, document, Components.nimbusScope)
    /**
     * Holds the quartiles already fired. A false result from add stops a quartile from firing
     * twice.
     */
    private val quartilesFired = mutableSetOf<TrackingEvent>()
    /**
     * Created on the first play or progress update.
     */
    private val progressBar by lazy { adView.progressBar }
    /**
     * Read fresh at each use, so trackers carry the player position of that moment. For example,
     * 3,725,042 ms becomes 01:02:05.042.
     */
    private val macros: Map<Macro, String>
        get() = mapOf(Macro.assetUri to player.assetUrl.orEmpty(), Macro.contentPlayhead to playhead(player.position))

    init {
        // From here on, every player event reaches the overrides below.
        player.callbacks.add(this)
        // Volume runs from 0 to 100, and muting starts the video at 0.
        player.volume = if (Components.muteEnabled) 0 else 100
        // Click trackers fire first. Then the click-through URL opens in a new task, which a
        // context that is not an activity needs. A failed launch is ignored, and the click is
        // still dispatched.
        adView.setOnClickListener {
            document.fireClickTracking(macros)
            document.getClickThrough()?.let { url ->
                runCatching { it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            }
            dispatchClickDetected()
        }
    }

    override fun getView(): View = adView

    override fun getVolume(): Int = player.volume

    override fun setVolume(volume: Int) {
        player.volume = volume
    }

    override fun start() {
        super.start()
        // Plays only after load (READY) or from PAUSED. If start comes before load, onLoaded sees
        // started and plays then.
        if (state == AdState.READY || state == AdState.PAUSED) play()
    }

    private fun play() {
        player.prepareToPlay(document)
        player.playWhenReady = true
    }

    override fun stop() {
        super.stop()
        // Pauses without releasing, so a later start can resume playback.
        player.playWhenReady = false
    }

    override fun destroy() {
        // Calls after the state reaches DESTROYED do nothing.
        if (state == AdState.DESTROYED) return
        // Releases the player and the end card, detaches the view, and only then dispatches
        // DESTROYED.
        player.release()
        companion.destroy()
        (adView.parent as? ViewGroup)?.removeView(adView)
        dispatchAdEvent(AdEvent.DESTROYED)
    }

    override fun onLoaded(mediaInfo: VastDocument) {
        document.fireEvent(TrackingEvent.loaded, macros)
        dispatchAdEvent(AdEvent.LOADED)
        // Covers the case where start() was called before loading finished.
        if (started) play()
    }

    override fun onPlay(mediaInfo: VastDocument) {
        progressBar.visibility = View.VISIBLE
        // Impression and start trackers both fire here, together with the ad's own impression
        // tracking.
        document.fireImpressionTrackers(macros)
        document.fireEvent(TrackingEvent.start, macros)
        ad.trackEvent(AdEvent.IMPRESSION)
        dispatchAdEvent(AdEvent.IMPRESSION)
    }

    override fun onPause(mediaInfo: VastDocument) {
        document.fireEvent(TrackingEvent.pause, macros)
        dispatchAdEvent(AdEvent.PAUSED)
    }

    override fun onResume(mediaInfo: VastDocument) {
        document.fireEvent(TrackingEvent.resume, macros)
        dispatchAdEvent(AdEvent.RESUMED)
    }

    /** The progress bar follows the video; each quartile fires once. */
    override fun onProgressUpdate(position: Long, duration: Long) {
        // Multiplying before dividing keeps precision in Long math: 7,500 of 30,000 ms gives
        // 750,000 / 30,000 = 25.
        progressBar.progress = (100 * position / duration).toInt()
        listOf(
            Triple(TrackingEvent.firstQuartile, AdEvent.FIRST_QUARTILE, 1),
            Triple(TrackingEvent.midpoint, AdEvent.MIDPOINT, 2),
            Triple(TrackingEvent.thirdQuartile, AdEvent.THIRD_QUARTILE, 3),
        ).forEach { (event, adEvent, quarters) ->
            if (4 * position >= quarters * duration && quartilesFired.add(event)) {
                document.fireEvent(event, macros)
                dispatchAdEvent(adEvent)
            }
        }
    }

    override fun onEnded(mediaInfo: VastDocument) {
        // The end passes every quartile, so one that no progress update caught fires now, once.
        onProgressUpdate(1, 1)
        document.fireEvent(TrackingEvent.complete, macros)
        dispatchAdEvent(AdEvent.COMPLETED)
        // Hides the video surface so the end card shows over the black background.
        player.textureView.visibility = View.GONE
        // Companion clicks and errors come back through onCompanionClicked and onCompanionError.
        companion.showCompanion(adView, macros, this)
    }

    override fun onVolumeChanged(mediaInfo: VastDocument, volume: Int) {
        // Only 0 counts as mute. Any other volume fires unmute, even a change between two non-zero
        // levels.
        document.fireEvent(if (volume == 0) TrackingEvent.mute else TrackingEvent.unmute, macros)
        dispatchAdEvent(AdEvent.VOLUME_CHANGED)
    }

    override fun onError(mediaInfo: VastDocument, error: VastError) {
        // The document's error trackers get the macros first. Listeners then get a
        // CONTROLLER_ERROR that names the error.
        document.fireError(error, macros)
        dispatchError(NimbusError(NimbusError.ErrorType.CONTROLLER_ERROR, "Video error ${error.name}", null))
    }

    override fun onCompanionClicked() {
        dispatchClickDetected()
    }

    override fun onCompanionError(error: NimbusError) {
        // A failed end card is only logged and is not dispatched as an ad error.
        Logger.log(Log.WARN, "End card not shown: ${error.message}")
    }

    /** A position as VAST writes it, HH:MM:SS.mmm. */
    private fun playhead(millis: Long) = String.format(Locale.US, "%02d:%02d:%02d.%03d",
        millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60, millis % 1000)
}
