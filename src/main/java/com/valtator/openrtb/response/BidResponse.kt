package com.valtator.openrtb.response

import kotlinx.serialization.Serializable

/** The winning bid, as the auction answers it. */
@Serializable
public class BidResponse(
    @JvmField public val type: String,
    @JvmField public val auction_id: String,
    @JvmField public val adm: String,
    @JvmField public val width: Int = 0,
    @JvmField public val height: Int = 0,
    @JvmField public val position: String = "",
    @JvmField public val network: String = "",
    @JvmField public val placement_id: String? = null,
    @JvmField public val bid_in_cents: Int = 0,
    @JvmField public val is_rewarded: Byte = 0,
    @JvmField public val duration: Int = 0,
    @JvmField public val trackers: Map<String, List<String>> = emptyMap(),
)
