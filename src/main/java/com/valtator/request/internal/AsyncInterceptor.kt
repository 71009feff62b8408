/*
 * Interceptor with a no-op synchronous hook; its suspending call may return a request change.
 */
package com.valtator.request.internal

import com.valtator.request.NimbusRequest

internal interface AsyncInterceptor : NimbusRequest.Interceptor {

    override fun modifyRequest(request: NimbusRequest) {}

    suspend fun interceptRequest(request: NimbusRequest): NimbusRequestChange?
}
