/*
 * Builds session signals from a process-wide request counter and the seconds elapsed since
 * Platform.startTime.
 */
@file:JvmName("NimbusSessionExtension")

package com.valtator.request.internal

import android.os.SystemClock
import com.valtator.internal.Platform
import com.valtator.openrtb.request.Session
import com.valtator.openrtb.request.Signals
import java.util.concurrent.atomic.AtomicInteger

internal val requestDepth = AtomicInteger(0)

/**
 * Depth is 1 on the first call; 2500 ms elapsed reports a duration of 1 because integer division
 * truncates.
 */
internal fun incrementedSignal() = Signals(
    Session(
        depth = requestDepth.incrementAndGet(),
        duration = (SystemClock.elapsedRealtime() - Platform.startTime) / 1000
    )
)
