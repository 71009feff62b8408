package com.valtator.request

import com.valtator.openrtb.request.Banner
import com.valtator.openrtb.request.BidRequest
import com.valtator.openrtb.request.Format
import com.valtator.openrtb.request.Impression
import com.valtator.openrtb.request.Video
import com.valtator.render.CompanionAd
import com.valtator.render.VideoAdRenderer

/** An ad request for one position: the OpenRTB request that goes to the auction. */
public class NimbusRequest(
    @JvmField public val position: String,
    @JvmField public val request: BidRequest,
) {
    /** Changes a request before it is sent. */
    public fun interface Interceptor {
        public fun modifyRequest(request: NimbusRequest)
    }

    /** End cards to show after a video; sent as the video's companion ads. */
    public var companionAds: Array<CompanionAd>? = null
        set(value) {
            field = value
            request.imp[0].video?.companionad = value?.map { Banner(w = it.width, h = it.height, vcm = 1) }
        }

    public fun builder(): Builder = Builder()

    /** Sets the parts of the request's impression. */
    public inner class Builder {
        public fun impression(): ImpressionBuilder = ImpressionBuilder(request.imp[0])
    }

    public class ImpressionBuilder internal constructor(private val impression: Impression) {
        /** Amazon key-values: a bid that the auction can match. */
        public fun apsParams(apsParams: List<Map<String, List<String>>>): ImpressionBuilder = apply {
            impression.ext.aps = apsParams
        }

        public fun banner(): BannerBuilder = BannerBuilder(impression.banner ?: Banner(0, 0).also { impression.banner = it })

        public fun video(): VideoBuilder = VideoBuilder(impression.video ?: Video(0, 0).also { impression.video = it })
    }

    public class BannerBuilder internal constructor(private val banner: Banner) {
        public fun bidFloor(bidFloor: Float): BannerBuilder = apply { banner.bidfloor = bidFloor }
    }

    public class VideoBuilder internal constructor(private val video: Video) {
        public fun bidFloor(bidFloor: Float): VideoBuilder = apply { video.bidfloor = bidFloor }

        public fun duration(minDuration: Int, maxDuration: Int): VideoBuilder = apply {
            video.minduration = minDuration
            video.maxduration = maxDuration
        }
    }

    public companion object {
        /** A full-screen ad, static or video. */
        @JvmStatic
        public fun forInterstitialAd(position: String): NimbusRequest = NimbusRequest(position, BidRequest(listOf(Impression(
            banner = Banner(Format.INTERSTITIAL_PORT.w, Format.INTERSTITIAL_PORT.h, format = listOf(Format.INTERSTITIAL_PORT)),
            video = Video(Format.INTERSTITIAL_PORT.w, Format.INTERSTITIAL_PORT.h, mimes = VideoAdRenderer.sMimeTypes.toList()),
            instl = 1,
            ext = Impression.Extension(position = position),
        ))))

        /** A full-screen video that rewards the user when it completes. */
        @JvmStatic
        public fun forRewardedVideo(position: String): NimbusRequest = NimbusRequest(position, BidRequest(listOf(Impression(
            video = Video(Format.INTERSTITIAL_PORT.w, Format.INTERSTITIAL_PORT.h, mimes = VideoAdRenderer.sMimeTypes.toList(),
                ext = mapOf("is_rewarded" to 1)),
            instl = 1,
            ext = Impression.Extension(position = position),
        ))))

        /** A banner of the given size, at an OpenRTB ad position. */
        @JvmStatic
        public fun forBannerAd(position: String, format: Format, adPosition: Byte): NimbusRequest = NimbusRequest(position, BidRequest(listOf(Impression(
            banner = Banner(format.w, format.h, format = listOf(format), pos = adPosition),
            ext = Impression.Extension(position = position),
        ))))
    }
}
