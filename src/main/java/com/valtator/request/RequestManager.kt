/*
 * Publicly exposes the internal interceptor timeout; reads and writes pass straight through.
 */
package com.valtator.request

import com.valtator.request.internal.interceptorTimeoutMs

public var RequestManager.Companion.interceptorTimeout: Long
    get() = interceptorTimeoutMs
    set(value) {
        interceptorTimeoutMs = value
    }
