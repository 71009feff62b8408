package com.valtator.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlIgnoreWhitespace
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlValue

@Serializable
class VastDocument {

    /**
     * Height and width fall back to 0 when absent; delivery and type have no default, so decoding
     * fails without them.
     */
    @Serializable
    data class MediaFile(
        @XmlCData @XmlValue @XmlIgnoreWhitespace val value: String,
        val bitrate: Int?,
        val height: Int = 0,
        val width: Int = 0,
        val delivery: String,
        val maintainAspectRatio: Boolean? = null,
        val scalable: Boolean? = null,
        val type: String
    )

    @Serializable
    data class MediaFiles(
        @XmlSerialName("MediaFile") val mediaFiles: List<MediaFile>,
    )
}
