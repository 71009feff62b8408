/*
 * Runs the async interceptors in parallel and folds the changes they return into the request's
 * user extension and its first impression's extension. executeOn launches one coroutine per
 * interceptor and drops null results. It passes the rest to mergeInto, which applies them in the
 * order the interceptors were listed.
 */
@file:JvmName("AsyncInterceptorKt")

package com.valtator.request.internal

import com.valtator.internal.Components
import com.valtator.openrtb.request.EID
import com.valtator.openrtb.request.UID
import com.valtator.openrtb.request.User
import com.valtator.request.NimbusRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A mutable module-wide limit that applies to each interceptor on its own, not to the batch as a
 * whole.
 */
internal var interceptorTimeoutMs = 500L

/**
 * Wraps every id in a UID with the same atype and ext; duplicate ids collapse because ids is a
 * Set.
 */
internal fun AsyncInterceptor.eid(
    source: String,
    ids: Set<String>,
    atype: Int = 0,
    ext: Map<String, String> = emptyMap(),
) = EID(
    source,
    ids.map { UID(id = it, atype = atype, ext = ext) }.toSet()
)

internal fun AsyncInterceptor.eidChange(eids: Set<EID>) =
    NimbusRequestChange(userChanges = User.Extension(eids = eids))

// Runs all interceptors concurrently; failed or timed out interceptors contribute no change
internal suspend fun Collection<AsyncInterceptor>.executeOn(
    request: NimbusRequest
) = map { interceptor ->
    with(Components) {
        // All calls start at once, so the batch waits about as long as its slowest interceptor, up
        // to interceptorTimeoutMs.
        nimbusScope.async(Dispatchers.IO) {
            runCatching {
                withTimeoutOrNull(interceptorTimeoutMs) {
                    interceptor.interceptRequest(request)
                }
            }.getOrNull()
        }
    }
}.awaitAll().filterNotNull().mergeInto(request)

internal fun Collection<NimbusRequestChange>.mergeInto(
    request: NimbusRequest
): NimbusRequest = request.apply {
    // Creates user and user.ext when they are missing, so the ext lookup below yields a non-null
    // target.
    request.request.user.let { user ->
        if (user == null) request.request.user = User(ext = User.Extension()) else {
            if (user.ext == null) user.ext = User.Extension()
        }
    }
    // For single-value fields, a later non-null value overwrites an earlier one.
    this@mergeInto.forEach { change ->
        change.userChanges?.let { userChanges ->
            request.request.user?.ext?.also { user ->
                userChanges.consent?.apply { user.consent = this }
                userChanges.admob_gde_signals?.apply { user.admob_gde_signals = this }
                userChanges.facebook_buyeruid?.apply { user.facebook_buyeruid = this }
                userChanges.unity_buyeruid?.apply { user.unity_buyeruid = this }
                userChanges.vungle_buyeruid?.apply { user.vungle_buyeruid = this }
                userChanges.mfx_buyerdata?.apply { user.mfx_buyerdata = this }
                userChanges.mintegral_sdk?.apply { user.mintegral_sdk = this }
                userChanges.eids?.apply {
                    // EIDs accumulate: existing A plus change B leaves both.
                    val allIds = user.eids?.let { it + this } ?: this
                    user.eids = allIds
                }
            }
        }
        // Only the first impression changes; nothing happens if there is no impression or its ext
        // is null.
        change.impressionChanges?.let { impChanges ->
            request.request.imp.firstOrNull()?.ext?.also { impression ->
                impChanges.facebook_app_id?.apply { impression.facebook_app_id = this }
                impChanges.facebook_test_ad_type?.apply { impression.facebook_test_ad_type = this }
                // APS entries are appended, not replaced.
                if (impChanges.aps.isNotEmpty()) impression.aps += impChanges.aps
            }
        }
    }
}
