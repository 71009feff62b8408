package com.valtator.render

import com.valtator.NimbusAd

/** Renders companion [markup] using the dimensions of the [originalAd]. */
internal class CompanionNimbusAd(val originalAd: NimbusAd, val markup: String) : NimbusAd {
    override fun markup() = markup
    /**
     * Size always comes from the original ad, since companion markup carries none.
     */
    override fun width() = originalAd.width()
    override fun height() = originalAd.height()
    override fun type() = "companion"
}
