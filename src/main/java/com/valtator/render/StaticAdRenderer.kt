package com.valtator.render

import com.valtator.NimbusAd
import com.valtator.VerificationProvider
import com.valtator.internal.application
import com.valtator.render.internal.OMSession
import com.iab.omid.library.adsbynimbus.Omid
import com.iab.omid.library.adsbynimbus.ScriptInjector

fun NimbusAd.markupByInjecting(
    providers: List<VerificationProvider> = emptyList()
): String = if (Omid.isActive().let { it || Omid.activate(application).let { Omid.isActive() } }) {
    StringBuilder().apply {
        append(ScriptInjector.injectScriptContentIntoHtml(OMSession.serviceJs, markup()))

        // With no closing body tag, verification markup is placed at the start of the document.
        val endBodyIndex = lastIndexOf("</body>").coerceAtLeast(0)
        // Each provider is inserted at the same index, so later providers end up before earlier
        // ones.
        providers.forEach {
            insert(endBodyIndex, it.verificationMarkup(this@markupByInjecting))
        }
    }.toString()
} else {
    markup()
}
