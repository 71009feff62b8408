package com.valtator.render

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlCData
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
@XmlSerialName(namespace = "http://www.iab.net/videosuite/vast", prefix = "")
class VastDocument {

    /**
     * Empty namespace overrides the document's VAST namespace for this element; null when absent.
     */
    @XmlSerialName("AdVerifications", "", "")
    val adVerifications: AdVerifications? = null

    @Serializable
    data class AdVerifications(
        @XmlSerialName("Verification")
        val adVerification: List<AdVerification>
    )

    @Serializable
    data class AdVerification(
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

}
