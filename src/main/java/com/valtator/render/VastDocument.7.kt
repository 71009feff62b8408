package com.valtator.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

@Serializable
class VastDocument {
    /**
     * The script body is the element's CDATA text; browserOptional is false when the attribute is
     * absent.
     */
    @Serializable
    data class JavascriptResource(
        @XmlSerialName("apiFramework") val apiFramework: String?,
        val browserOptional: Boolean = false,
        @XmlCData @XmlValue val value: String?
    )

    /**
     * TrackingEvents and MediaFiles have no default, so a Linear missing either cannot be decoded.
     */
    @Serializable
    data class Linear(
        @XmlSerialName("Duration") val duration: Duration?,
        @XmlSerialName("TrackingEvents") val trackingEvents: TrackingEvents,
        @XmlSerialName("VideoClicks") val tracker: VideoClicks?,
        @XmlSerialName("MediaFiles") val mediaFiles: MediaFiles
    )

}
