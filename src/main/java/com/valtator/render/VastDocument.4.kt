package com.valtator.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

/**
 * File responsible for holding the parsing information for VAST documents.
 */
@Serializable
public class VastDocument {
    /**
     * Each repeated Extension child element becomes one entry in this list.
     */
    @Serializable
    public data class Extensions(
        @XmlSerialName("Extension")
        val extension: List<Extension>?,
    )

    @Serializable
    public data class Extension(
        @XmlSerialName("type")
        val type: String?,
        @XmlSerialName("AdVerifications")
        val adVerifications: AdVerifications?,
    )

    /**
     * The element's text content is kept as the raw string here, not parsed into a time value.
     */
    @Serializable
    public data class Duration(
        @XmlValue
        val value: String,
    )
}
