/*
 * Decodes a VAST XML string into a VastDocument and reads values from its inline ad through
 * extension helpers: OMID verification resources, impression, click and event tracking URLs, media
 * files ranked for playback, and companion resources. Callers run parseVast first and then query
 * the resulting document. Missing nodes along the path give null or an empty list rather than an
 * error. The validity check, click-through, click tracking and linear event URLs consider only
 * creatives that have at least one media file.
 */
package com.valtator.render

import com.valtator.util.Macro
import com.iab.omid.library.adsbynimbus.adsession.VerificationScriptResource
import java.net.MalformedURLException
import java.net.URL
import kotlin.math.abs
import kotlinx.serialization.decodeFromString
import nl.adaptivity.xmlutil.serialization.XML
import com.valtator.render.VastDocument.AdVerification
import com.valtator.render.VastDocument.AdVerifications
import com.valtator.render.VastDocument.CompanionAd
import com.valtator.render.VastDocument.Creative
import com.valtator.render.VastDocument.MediaFile
import com.valtator.render.VastDocument.TrackingEvent
import com.valtator.render.VastDocument.TrackingEvent.*

internal fun parseVast(vast: String): VastDocument = XML {
    // Unknown child elements are skipped, so VAST elements with no matching model field do not
    // make decoding fail.
    defaultPolicy {
        ignoreUnknownChildren()
    }
}.decodeFromString(vast)

/**
 * The AdVerifications node directly under the inline ad wins; only when it is null is the first
 * extension of type "AdVerifications" used.
 */
internal fun VastDocument.getVerifications(): AdVerifications? =
    ad?.inlineAd?.adVerifications ?: ad?.inlineAd?.extensions?.extension
        ?.firstOrNull { it.type == "AdVerifications" }
        ?.adVerifications

internal fun VastDocument.getVerificationProviders() = getVerifications()?.adVerification.orEmpty()

internal fun VastDocument.getImpressionTrackers() = ad?.inlineAd?.impressions?.map { it.value }.orEmpty()

/**
 * Gives null when there is no javascript resource, none with apiFramework "omid", or none of those
 * with a value. Only the first omid resource with a value is turned into a URL, and a malformed
 * value throws instead of falling through to the next one.
 */
@Throws(MalformedURLException::class)
internal fun AdVerification.getAsResource() = javascriptResource
    ?.filter { it.apiFramework == "omid" }
    ?.firstNotNullOfOrNull { verification ->
        verification.value?.let { verification to URL(it) }
    }?.let { (verification, url) ->
        val params = verificationParameters ?: ""
        // With a vendor, the resource is built with parameters, which default to an empty string;
        // without a vendor, any parameters are dropped.
        vendor?.let { VerificationScriptResource.createVerificationScriptResourceWithParameters(it, url, params) }
            ?: VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url)
    }

internal fun AdVerification.isInvalidFramework(): Boolean {
    // A null resource list gives false, while a present but empty list gives true.
    return javascriptResource?.none { it.apiFramework == "omid" } == true
}

/**
 * Returns null when the verification has no tracking events; otherwise the matching URLs, possibly
 * none, are passed on with the macros.
 */
internal fun AdVerification.fireVerificationNotExecutedEvent(macros: Map<Macro, String>) =
    trackingEvents?.trackingEvent
        ?.filter { it.event == verificationNotExecuted }
        ?.map { it.url }
        ?.fireEvents("verificationNotExecuted", macros)

/**
 * The document counts as valid once any creative carries a non-empty media list.
 */
internal fun VastDocument.isValid(): Boolean {
    val media = ad?.inlineAd?.creatives?.creatives.orEmpty()
        .filter { !it.media.isNullOrEmpty() }
        .flatMap { it.media.orEmpty() }

    return media.isNotEmpty()
}

internal fun VastDocument.getCompanionClickTracking() = ad?.inlineAd?.creatives?.creatives
    .orEmpty()
    .flatMap { it.companions }
    .flatMap { it.clickTracking.orEmpty() }

internal fun VastDocument.getMediaCreatives() = ad?.inlineAd?.creatives?.creatives
    .orEmpty()
    .filter { !it.media.isNullOrEmpty() }

internal fun List<Creative>.getMediaFiles() = flatMap { it.media.orEmpty() }

/**
 * The sort is stable, so files that tie on both keys keep their input order.
 */
internal fun List<MediaFile>.sortFor(bandwidth: Int) = sortedWith { o1, o2 ->
    //prefer streaming if available
    val o1Stream = o1.delivery == "streaming"
    val o2Stream = o2.delivery == "streaming"
    // Arguments are compared in reverse so that true, meaning streaming, sorts ahead of false.
    val streamingFirst = o2Stream.compareTo(o1Stream)
    if (streamingFirst != 0) {
        return@sortedWith streamingFirst
    }
    //next compare the bandwidth
    val unknownBitrate = Int.MAX_VALUE
    // For bandwidth 1000, bitrates 800 and 1500 give diffs 200 and 500, so 800 ranks first. A
    // missing bitrate yields a very large diff and sinks toward the end.
    val o1Diff = abs((o1.bitrate ?: unknownBitrate) - bandwidth)
    val o2Diff = abs((o2.bitrate ?: unknownBitrate) - bandwidth)
    o1Diff.compareTo(o2Diff)
}

internal fun VastDocument.getCompanions() =
    ad?.inlineAd?.creatives?.creatives?.flatMap { it.companions } ?: emptyList()

/**
 * Gives the first click-through among media creatives, or null when none of them has one.
 */
internal fun VastDocument.getClickThrough() =
    ad?.inlineAd?.creatives?.creatives
        .orEmpty()
        .filter { !it.media.isNullOrEmpty() }
        .mapNotNull { it.linear?.tracker?.clickThrough }
        .firstOrNull()

internal fun VastDocument.getClickTracking() =
    ad?.inlineAd?.creatives?.creatives.orEmpty()
        .filter { !it.media.isNullOrEmpty() }
        .mapNotNull { it.linear?.tracker?.clickTracking }

internal fun VastDocument.urlsForEvent(event: TrackingEvent) = when (event) {
    // creativeView URLs come only from companion tracking events, not from linear trackers.
    creativeView -> ad?.inlineAd?.creatives?.creatives
        .orEmpty()
        .flatMap { it.companions }
        .flatMap { c -> c.trackingEvents.trackingEvent.filter { it.event == event }.map { it.url } }
    loaded, start, firstQuartile, midpoint, thirdQuartile, complete,
    progress, close, closeLinear, mute, unmute, pause, resume -> {
        val creatives = ad?.inlineAd?.creatives?.creatives
            .orEmpty()
            .filter { !it.media.isNullOrEmpty() }
        creatives
            .flatMap { creative ->
                creative.linear?.trackingEvents?.trackingEvent
                    ?.filter { it.event == event }?.map { it.url } ?: emptyList()
            }
    }
    // This event is fired per verification through fireVerificationNotExecutedEvent, not through
    // this lookup.
    verificationNotExecuted -> emptyList()
}

internal val CompanionAd.resource: VastCompanionResource? get() {
    // Priority is a static resource with a non-empty value, then HTML, then iframe; null when all
    // are empty or missing.
    return when {
        !staticResource?.value.isNullOrEmpty() -> VastCompanionResource.Static(
            staticResource!!.value,
            staticResource.creativeType
        )
        !htmlResource.isNullOrEmpty() -> VastCompanionResource.HTML(htmlResource)
        !iframeResource.isNullOrEmpty() -> VastCompanionResource.IFrame(iframeResource)
        else -> null
    }
}
