package com.valtator.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Version becomes an attribute on the VAST root, defaulting to 2.0, while the ad is written as a
 * child element.
 */
@Serializable
@XmlSerialName("VAST")
public data class VastDocument(
    private val version: String = "2.0",
    @XmlElement
    val ad: Ad,
) {
    @Serializable
    public data class TrackingEvents(
        @XmlSerialName("Tracking")
        val trackingEvent: List<Tracking>,
    )

    /**
     * Both URLs are written as CDATA sections, so characters like & in query strings need no
     * escaping.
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
