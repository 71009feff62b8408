/*
 * Maps a VAST XML document onto Kotlin classes through kotlinx.serialization, with xmlutil
 * annotations that choose element names, attributes, text values and CDATA. Decoding starts at
 * VastDocument, which holds one Ad. That Ad holds a Wrapper or an InLine child, and the InLine
 * branch nests creatives, media files, companions, tracking and verifications. The computed
 * getters on VastDocument, Creative and Tracking have no backing fields, so they are not
 * serialized. They flatten nullable chains, and the one on Tracking turns the raw event attribute
 * into a TrackingEvent. The opt-in lets the file use APIs that both libraries mark as
 * experimental.
 */
@file:OptIn(ExperimentalSerializationApi::class, ExperimentalXmlUtilApi::class)

package com.valtator.render

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.ExperimentalXmlUtilApi
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

/**
 * File responsible for holding the parsing information for VAST documents, read from VAST XML
 * through kotlinx.serialization and xmlutil. The root element is named VAST; version becomes an
 * attribute on it, defaulting to 2.0, while the single ad is read from its child.
 */
@Serializable
@XmlSerialName("VAST")
public class VastDocument(
    private val version: String = "2.0",
    @XmlElement
    public val ad: Ad? = null,
) {

    /**
     * Declared in the body rather than the constructor, with a null initializer, so it stays null
     * when no such element is present.
     */
    @XmlSerialName("AdVerifications", "", "")
    public val adVerifications: AdVerifications? = null

    /**
     * Both getters return null when there is no ad or when the ad lacks that branch.
     */
    public val wrapper: WrapperAd? get() = ad?.wrapperAd
    public val inline: InlineAd? get() = ad?.inlineAd

    /**
     * Holds the Verification children of an AdVerifications element, which can appear on the
     * document, on an InlineAd or inside an Extension.
     */
    @Serializable
    public data class AdVerifications(
        @XmlSerialName("Verification")
        val adVerification: List<AdVerification>
    )

    @Serializable
    public data class AdVerification(
        @XmlSerialName("JavaScriptResource")
        val javascriptResource: List<JavascriptResource>?,
        @XmlSerialName("TrackingEvents")
        val trackingEvents: TrackingEvents?,
        @XmlSerialName("vendor")
        val vendor: String?,
        @XmlCData
        @XmlSerialName("VerificationParameters")
        val verificationParameters: String?
    )

    // A companion ad: its id, tracking events, click-through and click-tracking URLs,
    // static, iframe and HTML resources, and its size. A missing width or height decodes as 0,
    // and missing TrackingEvents as an empty list.
    @Serializable
    public data class CompanionAd (
        val id: String? = null,
        @XmlSerialName("TrackingEvents")
        val trackingEvents: TrackingEvents = TrackingEvents(emptyList()),
        @XmlSerialName("CompanionClickThrough")
        @XmlCData
        @XmlIgnoreWhitespace
        val clickThrough: String?,
        @XmlSerialName("CompanionClickTracking")
        @XmlCData
        @XmlIgnoreWhitespace
        val clickTracking: List<String>?,
        @XmlSerialName("StaticResource")
        val staticResource: StaticResource?,
        @XmlSerialName("IFrameResource")
        @XmlCData
        @XmlIgnoreWhitespace
        val iframeResource: String?,
        @XmlSerialName("HTMLResource")
        @XmlCData
        @XmlIgnoreWhitespace
        val htmlResource: String?,
        val width: Int = 0,
        val height: Int = 0,
    )

    /**
     * Wraps the Companion children of a CompanionAds element.
     */
    @Serializable
    public data class CompanionAds(
        @XmlSerialName("Companion")
        val companion: List<CompanionAd>?,
    )

    /**
     * A creative may carry a linear part, a companion set, both or neither.
     */
    @Serializable
    public data class Creative(
        @XmlSerialName("Linear")
        val linear: Linear? = null,
        @XmlSerialName("CompanionAds")
        val companionAd: CompanionAds?,
    ) {
        // media is null when either linear or its MediaFiles is missing, while companions falls
        // back to an empty list, so callers must handle each differently.
        val media: List<MediaFile>? get() = linear?.mediaFiles?.mediaFiles
        val companions: List<CompanionAd> get() = companionAd?.companion ?: emptyList()
    }

    @Serializable
    public data class Creatives(
        val creatives: List<Creative>,
    )

    /**
     * Wraps the Extension children of an Extensions element.
     */
    @Serializable
    public data class Extensions(
        @XmlSerialName("Extension")
        val extension: List<Extension>?,
    )

    /**
     * type is a plain String, so xmlutil reads it as an attribute. Any nested AdVerifications are
     * read separately from the InlineAd's own.
     */
    @Serializable
    public data class Extension(
        @XmlSerialName("type")
        val type: String?,
        @XmlSerialName("AdVerifications")
        val adVerifications: AdVerifications?,
    )

    /**
     * The duration text is kept as a raw string and is not parsed into a time value here.
     */
    @Serializable
    public data class Duration(
        @XmlValue
        val value: String,
    )

    /**
     * Represents an Impression element: the node text (read as CDATA) and an optional id attribute.
     * An Impression without an id attribute gets null.
     */
    @Serializable
    public data class Impression(
        @XmlCData
        @XmlValue
        val value: String,
        @XmlSerialName
        val id: String? = null,
    )

    /**
     * Both children are optional, so an Ad can decode with neither, and the getters on
     * VastDocument then return null.
     */
    @Serializable
    @XmlSerialName("Ad")
    public class Ad(
        @XmlSerialName("Wrapper") val wrapperAd: WrapperAd? = null,
        @XmlSerialName("InLine") val inlineAd: InlineAd? = null,
    )

    /**
     * An ad that points to another VAST document instead of holding the creatives.
     */
    @Serializable
    public class WrapperAd

    @Serializable
    public data class InlineAd(
        @XmlElement(true)
        @XmlSerialName("AdSystem") val adSystem: String = "",
        @XmlSerialName("AdTitle") val adTitle: AdTitle = AdTitle(""),
        @XmlSerialName("Impression") val impressions: List<Impression>,
        @XmlSerialName("Creatives") val creatives: Creatives,
        @XmlSerialName("AdVerifications") val adVerifications: AdVerifications?,
        @XmlSerialName("Error") val errorHandlers: List<String>,
        @XmlSerialName("Extensions") val extensions: Extensions?,
    )

    /**
     * Holds the text content of the AdTitle element.
     */
    @Serializable
    public data class AdTitle(
        @XmlValue
        val value: String,
    )

    /**
     * browserOptional is false when the attribute is absent. The script body is read from the
     * element text as CDATA.
     */
    @Serializable
    public data class JavascriptResource(
        @XmlSerialName("apiFramework") val apiFramework: String?,
        val browserOptional: Boolean = false,
        @XmlCData @XmlValue val value: String?
    )

    /**
     * trackingEvents and mediaFiles are non-null with no default, so a Linear that lacks either
     * fails to decode.
     */
    @Serializable
    public data class Linear(
        @XmlSerialName("Duration") val duration: Duration?,
        @XmlSerialName("TrackingEvents") val trackingEvents: TrackingEvents,
        @XmlSerialName("VideoClicks") val tracker: VideoClicks?,
        @XmlSerialName("MediaFiles") val mediaFiles: MediaFiles
    )

    /**
     * The URL is the element text with whitespace ignored. delivery and type are required, and a
     * missing height or width gives 0.
     */
    @Serializable
    public data class MediaFile(
        @XmlCData @XmlValue @XmlIgnoreWhitespace val value: String,
        val bitrate: Int?,
        val height: Int = 0,
        val width: Int = 0,
        val delivery: String,
        val maintainAspectRatio: Boolean? = null,
        val scalable: Boolean? = null,
        val type: String
    )

    /**
     * Wraps the MediaFile children of a MediaFiles element.
     */
    @Serializable
    public data class MediaFiles(
        @XmlSerialName("MediaFile") val mediaFiles: List<MediaFile>,
    )

    @Serializable
    public data class Tracking(
        @XmlCData
        @XmlIgnoreWhitespace
        @XmlValue
        val url: String,
        @XmlSerialName("event")
        @XmlElement(false)
        val eventString: String? = null,
    ) {
        // Event names are matched case-insensitively; unknown names give null
        val event get() = when (eventString?.lowercase()) {
            "loaded" -> TrackingEvent.loaded
            "start" -> TrackingEvent.start
            "firstquartile" -> TrackingEvent.firstQuartile
            "midpoint" -> TrackingEvent.midpoint
            "thirdquartile" -> TrackingEvent.thirdQuartile
            "complete" -> TrackingEvent.complete
            "progress" -> TrackingEvent.progress
            "close" -> TrackingEvent.close
            "closelinear" -> TrackingEvent.closeLinear
            "mute" -> TrackingEvent.mute
            "unmute" -> TrackingEvent.unmute
            "pause" -> TrackingEvent.pause
            "resume" -> TrackingEvent.resume
            "creativeview" -> TrackingEvent.creativeView
            "verificationnotexecuted" -> TrackingEvent.verificationNotExecuted
            else -> null
        }
    }

    /**
     * creativeType is nullable, so a StaticResource decodes even when the attribute is absent.
     */
    @Serializable
    public data class StaticResource(
        @XmlCData
        @XmlValue
        @XmlIgnoreWhitespace
        val value: String,
        val creativeType: String?,
    )

    /**
     * Holds the event kinds that Tracking.event can return. The string to constant mapping lives
     * only in that getter, so a new constant needs a matching branch there.
     */
    @Serializable
    public enum class TrackingEvent {
        loaded,
        start,
        firstQuartile,
        midpoint,
        thirdQuartile,
        complete,
        progress,
        close,
        closeLinear,
        mute,
        unmute,
        pause,
        resume,
        creativeView,
        verificationNotExecuted,
    }

    /**
     * Wraps the Tracking children of a TrackingEvents element.
     */
    @Serializable
    public data class TrackingEvents(
        @XmlSerialName("Tracking")
        val trackingEvent: List<Tracking>,
    )

    /**
     * Both fields are required single strings, so only one ClickTracking value is kept per
     * VideoClicks.
     */
    @Serializable
    public data class VideoClicks(
        @XmlCData
        @XmlIgnoreWhitespace
        @XmlSerialName("ClickThrough")
        val clickThrough: String,
        @XmlCData
        @XmlIgnoreWhitespace
        @XmlSerialName("ClickTracking")
        val clickTracking: String,
    )
}
