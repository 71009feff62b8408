package com.valtator.request

/** Holds what every request passes through before it is sent. */
public class RequestManager {
    public companion object {
        /** Each interceptor changes every request before it is sent. */
        @JvmStatic
        public val interceptors: MutableList<NimbusRequest.Interceptor> = java.util.concurrent.CopyOnWriteArrayList()
    }
}
