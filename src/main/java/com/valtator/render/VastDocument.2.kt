package com.valtator.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Read from VAST XML through kotlinx.serialization and xmlutil. In CompanionAd, a missing width or
 * height decodes as 0, and missing TrackingEvents as an empty list.
 */
@Serializable
class VastDocument {
    /**
     * Defaults to null so a document without this element still decodes.
     */
    private var ad: Ad? = null

    // A companion ad: its id, tracking events, click-through and click-tracking URLs,
    // static, iframe and HTML resources, and its size.
    @Serializable
    data class CompanionAd (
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
}
