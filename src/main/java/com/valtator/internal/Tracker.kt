/*
 * Fires tracking requests concurrently. fireTrackers starts one fireTracker per Fireable inside a
 * supervisor scope and waits for all of them. fireTracker applies the optional transformer, calls
 * the injected handler, and reports non-2xx or thrown outcomes through onFailure.
 */
package com.valtator.internal

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.supervisorScope

object Tracker {
    /**
     * Returned by fireTracker in place of a status code when the transform or handler throws.
     */
    const val ERROR_CODE_UNKNOWN = -1011

    suspend fun fireTracker(
        fireable: Fireable,
        headers: Map<String, String> = emptyMap(),
        requestHandler: suspend (Fireable, Map<String, String>) -> Int,
        urlTransformer: ((Fireable) -> Fireable)? = null,
        onFailure: ((Fireable) -> Unit)? = null,
    ) = try {
        val fireableTransformed = urlTransformer?.invoke(fireable) ?: fireable
        val responseCode = requestHandler(fireableTransformed, headers)
        // Only 200..299 counts as success: 204 is logged, while 302 or 404 calls onFailure with
        // the untransformed fireable; the code is returned either way.
        if (responseCode in 200..299) {
            Logger.verbose("Successfully fired [${fireable.value}]")
        } else
            onFailure?.invoke(fireable)
        responseCode
    } catch (t: Throwable) {
        onFailure?.invoke(fireable)
        Logger.verbose("Error firing tracker [${fireable.value}] - $t")
        ERROR_CODE_UNKNOWN
    }

    /**
     * Fires the given trackers concurrently.
     */
    suspend fun fireTrackers(
        fireables: List<Fireable>,
        headers: Map<String, String> = emptyMap(),
        requestHandler: suspend (Fireable, Map<String, String>) -> Int,
        urlTransformer: ((Fireable) -> Fireable)? = null,
        onFailure: ((Fireable) -> Unit)? = null
    ) {
        if (fireables.isEmpty()) {
            Logger.verbose("fireTrackers called with no URLs.")
            return
        }
        // fireTracker catches everything, so every child completes with a code; those codes are
        // discarded, and the function only waits for all.
        supervisorScope {
            fireables.map {
                async { fireTracker(it, headers, requestHandler, urlTransformer, onFailure) }
            }.awaitAll()
        }
    }

    /**
     * Evaluated on every read, so cronetRequestHandler is used whenever it is non-null, otherwise
     * fallback.
     */
    val requestHandler
        get() = cronetRequestHandler ?: fallback
}
