package com.valtator.request.internal

/** How a bid renders. */
internal enum class RenderType {
    Static,
    Video,
    Native,
    Rewarded,
}
