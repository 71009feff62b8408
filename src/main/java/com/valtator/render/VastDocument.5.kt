package com.valtator.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

/**
 * Groups VAST element models for xmlutil; an Impression without an id attribute gets null.
 */
@Serializable
class VastDocument {
    /**
     * Represents an Impression element: the node text (read as CDATA) and an optional id attribute.
     */
    @Serializable
    public data class Impression(
        @XmlCData
        @XmlValue
        val value: String,
        @XmlSerialName
        val id: String? = null,
    )

}
