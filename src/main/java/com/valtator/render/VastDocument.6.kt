@file:OptIn(ExperimentalSerializationApi::class, ExperimentalXmlUtilApi::class)

package com.valtator.render

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.ExperimentalXmlUtilApi
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName("VAST")
public class VastDocument(
    private var ad: Ad? = null,
) {
    /**
     * Null when the document has no Ad or the Ad has no Wrapper; a VAST without an Ad still
     * parses, since ad defaults to null.
     */
    public val wrapper: WrapperAd? get() = ad?.wrapperAd
    public val inline: InlineAd? get() = ad?.inlineAd

    /**
     * Either child may be absent, so an Ad can be neither wrapper nor inline.
     */
    @Serializable
    @XmlSerialName("Ad")
    public class Ad(
        @SerialName("Wrapper") val wrapperAd: WrapperAd? = null,
        @SerialName("InLine") val inlineAd: InlineAd? = null,
    )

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

}
