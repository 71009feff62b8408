package com.valtator.openrtb.request

import kotlinx.serialization.Serializable

/**
 * An OpenRTB 2.5 bid request, with the parts that this app fills in. Fields left null are not
 * sent.
 */
@Serializable
public class BidRequest(
    @JvmField public val imp: List<Impression>,
    @JvmField public var app: App? = null,
    @JvmField public var device: Device? = null,
    @JvmField public var user: User? = null,
    @JvmField public var test: Byte = 0,
    @JvmField public var regs: Regs? = null,
    @JvmField public var ext: Extension = Extension(),
) {
    @Serializable
    public class Extension(
        @JvmField public var session_id: String? = null,
        @JvmField public var signals: Signals? = null,
    )
}

/** One ad slot: a banner, a video, or both for an interstitial. */
@Serializable
public class Impression(
    @JvmField public var banner: Banner? = null,
    @JvmField public var video: Video? = null,
    @JvmField public var instl: Byte = 0,
    @JvmField public var secure: Byte = 1,
    @JvmField public var ext: Extension = Extension(),
) {
    @Serializable
    public class Extension(
        @JvmField public var position: String = "",
        @JvmField public var aps: List<Map<String, List<String>>> = emptyList(),
        @JvmField public var facebook_app_id: String? = null,
        @JvmField public var facebook_test_ad_type: String? = null,
    )
}

@Serializable
public class Banner(
    @JvmField public var w: Int,
    @JvmField public var h: Int,
    @JvmField public var bidfloor: Float = 0f,
    @JvmField public var format: List<Format>? = null,
    @JvmField public var pos: Byte = 0,
    /** 1 for a companion shown when the video ends. */
    @JvmField public var vcm: Byte? = null,
)

@Serializable
public class Video(
    @JvmField public var w: Int,
    @JvmField public var h: Int,
    @JvmField public var bidfloor: Float = 0f,
    @JvmField public var mimes: List<String> = listOf("video/mp4"),
    @JvmField public var minduration: Int = 0,
    @JvmField public var maxduration: Int = 60,
    @JvmField public var protocols: List<Byte> = listOf(2, 3, 5, 6),
    @JvmField public var companionad: List<Banner>? = null,
    /** "is_rewarded": 1 for a rewarded video. */
    @JvmField public var ext: Map<String, Int>? = null,
)

/** A banner size. */
@Serializable
public class Format(@JvmField public val w: Int, @JvmField public val h: Int) {
    public companion object {
        @JvmField public val BANNER_320_50: Format = Format(320, 50)
        @JvmField public val INTERSTITIAL_PORT: Format = Format(320, 480)
    }
}

@Serializable
public class App(
    @JvmField public var bundle: String,
)

@Serializable
public class Device(
    @JvmField public var ua: String,
    @JvmField public var make: String? = null,
    @JvmField public var model: String? = null,
    @JvmField public var os: String = "android",
    @JvmField public var osv: String? = null,
    @JvmField public var hwv: String? = null,
    @JvmField public var w: Int = 0,
    @JvmField public var h: Int = 0,
)

@Serializable
public class User(
    @JvmField public var ext: Extension? = null,
) {
    /** The bidding data that demand partners add to the request. */
    @Serializable
    public class Extension(
        @JvmField public var consent: String? = null,
        @JvmField public var admob_gde_signals: String? = null,
        @JvmField public var facebook_buyeruid: String? = null,
        @JvmField public var unity_buyeruid: String? = null,
        @JvmField public var vungle_buyeruid: String? = null,
        @JvmField public var mfx_buyerdata: String? = null,
        @JvmField public var mintegral_sdk: String? = null,
        @JvmField public var eids: Set<EID>? = null,
    )
}

/** Ids of the user from one source. */
@Serializable
public data class EID(val source: String, val uids: Set<UID>)

@Serializable
public data class UID(val id: String, val atype: Int = 0, val ext: Map<String, String> = emptyMap())

@Serializable
public class Regs(
    @JvmField public var ext: Extension = Extension(),
) {
    @Serializable
    public class Extension(
        @JvmField public var gdpr: Byte? = null,
        @JvmField public var us_privacy: String? = null,
    )
}

/** How long and how deep the current session is. */
@Serializable
public class Session(@JvmField public val depth: Int, @JvmField public val duration: Long)

@Serializable
public class Signals(@JvmField public val session: Session)
