package com.valtator.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@InternalRenderer
@Serializable
internal class VastDocument(@XmlSerialName("Ad") val creatives: Creatives) {

    @Serializable
    data class CompanionAds(
        @XmlSerialName("Companion")
        val companion: List<CompanionAd>?,
    )

    @Serializable
    data class Creative(
        @XmlSerialName("Linear")
        val linear: Linear? = null,
        @XmlSerialName("CompanionAds")
        val companionAd: CompanionAds?,
    ) {
        /**
         * Null when the creative has no Linear element or that element has no media file list.
         */
        val media: List<MediaFile>? get() = linear?.mediaFiles?.mediaFiles
        /**
         * Never null: a missing CompanionAds element or Companion list yields an empty list.
         */
        val companions: List<CompanionAd> get() = companionAd?.companion ?: emptyList()
    }

    @Serializable
    data class Creatives(
        val creatives: List<Creative>,
    )
}
