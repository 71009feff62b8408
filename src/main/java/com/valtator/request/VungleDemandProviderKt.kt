/*
 * Turns Vungle's callback-based bidding-token fetch into a suspending call. The call resumes with
 * the token, or throws a NimbusError on failure. JvmName fixes the Java facade class name.
 */
@file:JvmName("VungleDemandProviderKt")

package com.valtator.request

import android.content.Context
import android.util.Log

import com.valtator.NimbusError
import com.valtator.internal.Logger
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.VungleAds

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun VungleAds.Companion.biddingToken(context: Context): String? = suspendCancellableCoroutine { cont ->
    getBiddingToken(context, object : BidTokenCallback {
        // The isActive check skips resuming after cancellation or after a prior resume.
        override fun onBidTokenCollected(bidToken: String) { if (cont.isActive) cont.resume(bidToken) }
        override fun onBidTokenError(errorMessage: String) {
            Logger.log(Log.DEBUG, "VungleAds.getBiddingToken() returned error $errorMessage")
            // Failure becomes a NETWORK_ERROR NimbusError thrown to the caller, so this path never
            // returns null.
            if (cont.isActive) cont.resumeWithException(NimbusError(NimbusError.ErrorType.NETWORK_ERROR, errorMessage, null))
        }
    })
}
