package com.valtator.render

/** A companion of a video ad, such as the end card shown after it. */
public class CompanionAd(
    @JvmField public val width: Int,
    @JvmField public val height: Int,
) {
    public companion object {
        /** An end card of the given size. */
        @JvmStatic
        public fun end(width: Int, height: Int): CompanionAd = CompanionAd(width, height)
    }
}
