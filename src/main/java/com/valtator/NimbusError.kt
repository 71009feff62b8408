package com.valtator

/** Why an ad could not be requested, rendered or shown. */
public class NimbusError(
    @JvmField public val errorType: ErrorType,
    message: String?,
    throwable: Throwable?,
) : Exception(message, throwable) {

    public enum class ErrorType {
        NOT_INITIALIZED,
        NO_BID,
        NETWORK_ERROR,
        RENDERER_ERROR,
        CONTROLLER_ERROR,
    }

    public fun interface Listener {
        public fun onError(error: NimbusError)
    }
}
