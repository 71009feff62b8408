/*
 * Supplies the default HTTP handler. It opens a connection through the replaceable
 * fallbackConnectionFactory, sets headers and reads the status. The List extension forwards to
 * Tracker.fireTrackers, using Tracker.requestHandler as its default.
 */
@file:JvmName("TrackerKt")

package com.valtator.internal

import java.net.HttpURLConnection
import java.net.URL

val fallback: suspend (trackerUrl: Fireable, headers: Map<String, String>) -> Int = { url, headers ->
    fallbackConnectionFactory(url).run {
        connectTimeout = 60_000
        setRequestProperty("User-Agent", Platform.userAgent)
        // Caller headers are set after User-Agent, so a User-Agent entry in headers replaces
        // Platform.userAgent.
        headers.forEach { (key, value) -> setRequestProperty(key, value) }
        // Reading responseCode performs the request; disconnect runs even if that throws.
        try { responseCode } finally { disconnect() }
    }
}

@PublishedApi
internal var fallbackConnectionFactory: (Fireable) -> HttpURLConnection = {
    URL(it.value).openConnection() as HttpURLConnection
}

/**
 * Fires every tracker in this list concurrently.
 */
@JvmName("fireTrackers")
public suspend fun List<Fireable>.fireTrackers(
    headers: Map<String, String> = emptyMap(),
    requestHandler: suspend (trackerUrl: Fireable, headers: Map<String, String>) -> Int = Tracker.requestHandler,
    urlTransformer: ((Fireable) -> Fireable)? = null,
    onFailure: ((Fireable) -> Unit)? = null,
) = Tracker.fireTrackers(this, headers, requestHandler, urlTransformer, onFailure)
