package com.valtator.request

import com.valtator.NimbusAd
import com.valtator.openrtb.response.BidResponse
import com.valtator.render.CompanionAd

/** The auction's answer: the won bid, as an ad to render. */
public class NimbusResponse(@JvmField public val bid: BidResponse) : NimbusAd {

    public fun interface Listener {
        public fun onAdResponse(nimbusResponse: NimbusResponse)
    }

    /** The end cards asked for, to show after a video. */
    @JvmField
    public var companionAds: Array<CompanionAd>? = null

    override fun position(): String = bid.position
    override fun type(): String = bid.type
    override fun network(): String = bid.network
    override fun placementId(): String? = bid.placement_id
    override fun markup(): String = bid.adm
    override fun width(): Int = bid.width
    override fun height(): Int = bid.height
    override fun renderInfo(): Map<String, String> = mapOf("is_rewarded" to (bid.is_rewarded > 0).toString())
    override fun trackers(): Map<String, List<String>> = bid.trackers
}
