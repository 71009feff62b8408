/*
 * Fires VAST tracking URLs in the background. fireEvent, fireClickTracking and
 * fireImpressionTrackers collect URLs from the document and hand them to fireEvents. fireEvents
 * launches on Components.nimbusScope with the IO dispatcher and returns the Job, substituting
 * macros into each URL only as it is fired.
 */
package com.valtator.render

import com.valtator.internal.Components
import com.valtator.internal.Fireable
import com.valtator.internal.Tracker
import com.valtator.internal.fireTrackers
import com.valtator.util.Macro
import com.valtator.util.defaultMacros
import com.valtator.util.replaceMacros
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun VastDocument.fireEvent(event: VastDocument.TrackingEvent, macros: Map<Macro, String>): Job =
    urlsForEvent(event).fireEvents(
        eventName = event.toString(),
        macros = macros,
    )

/**
 * Resolves macros immediately, unlike fireEvents, which defers them to fire time.
 */
internal fun String.applyMacros(macros: Map<Macro, String>) = Fireable(replaceMacros(defaultMacros + macros))

fun List<String>.fireEvents(
    eventName: String,
    macros: Map<Macro, String>,
    requestHandler: suspend (Fireable, Map<String, String>) -> Int = Tracker.requestHandler,
): Job = Components.nimbusScope.launch(Dispatchers.IO) {
    // An empty list still yields a Job, which completes without sending anything.
    if (isEmpty()) return@launch
    // On a key clash the caller's macros override the defaults, because the right-hand map wins in
    // plus.
    val allMacros = defaultMacros + macros
    val fireables = map { Fireable(it) }
    // Macros are resolved per tracker when fired
    fireables.fireTrackers(
        requestHandler = requestHandler,
        urlTransformer = { Fireable(it.value.replaceMacros(allMacros)) },
    )
}

/**
 * Only creatives with non-empty media count, and each adds at most one click-tracking URL.
 */
fun VastDocument.fireClickTracking(macros: Map<Macro, String>): Job =
    ad?.inlineAd?.creatives?.creatives?.filter { !it.media.isNullOrEmpty() }.orEmpty()
        .mapNotNull { it.linear?.tracker?.clickTracking }
        .fireEvents(
            eventName = "Click",
            macros = macros,
        )

fun VastDocument.fireImpressionTrackers(macros: Map<Macro, String>): Job =
    ad?.inlineAd?.impressions?.map { it.value }.orEmpty()
        .fireEvents(
            eventName = "Impression",
            macros = macros,
        )
