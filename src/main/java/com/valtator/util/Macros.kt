@file:JvmName("Macros")

package com.valtator.util

import java.util.Locale

/** A placeholder in a tracking URL, which is replaced by its value before the URL is fired. */
public enum class Macro(public val key: String) {
    errorCode("[ERRORCODE]"),
    timestamp("[TIMESTAMP]"),
    cacheBusting("[CACHEBUSTING]"),
    contentPlayhead("[CONTENTPLAYHEAD]"),
    assetUri("[ASSETURI]"),
}

/** The values that every tracking URL gets: the time and a random number. */
public val defaultMacros: Map<Macro, String>
    get() = mapOf(
        Macro.timestamp to java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(java.util.Date()),
        Macro.cacheBusting to (10_000_000..99_999_999).random().toString(),
    )

/** This URL with each macro replaced by its URL-encoded value. */
public fun String.replaceMacros(macros: Map<Macro, String>): String =
    macros.entries.fold(this) { url, (macro, value) -> url.replace(macro.key, java.net.URLEncoder.encode(value, "UTF-8")) }
