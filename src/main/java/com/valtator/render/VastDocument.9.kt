package com.valtator.render

import kotlinx.serialization.Serializable

import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

/**
 * Root element is named VAST; the single ad is read from its child.
 */
@Serializable
@XmlSerialName("VAST")
internal class VastDocument(val ad: Ad) {
    /**
     * The tracking URL is the element's text, written as CDATA with surrounding whitespace
     * ignored. The event name comes from the "event" attribute, not a child element, and may be
     * absent.
     */
    @Serializable
    internal data class Tracking(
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
     * The resource body is the element's CDATA text with whitespace ignored.
     */
    @Serializable
    internal data class StaticResource(
        @XmlCData
        @XmlValue
        @XmlIgnoreWhitespace
        val value: String,
        val creativeType: String?,
    )

    /**
     * A new constant here is never produced by Tracking.event until a lowercase branch for it is
     * added there.
     */
    @Serializable
    enum class TrackingEvent {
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
}
