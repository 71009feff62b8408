/*
 * Fires the inline ad's error handlers named after the error, adding its code as Macro.errorCode;
 * yields null when any link is absent.
 */
package com.valtator.render

import com.valtator.util.Macro
import kotlinx.coroutines.Job

public fun VastDocument.fireError(
    error: VastError,
    macros: Map<Macro, String> = mapOf(),
): Job? = ad
    ?.inlineAd
    ?.errorHandlers
    ?.fireEvents(
        eventName = error.name,
        macros = macros + mapOf(Macro.errorCode to error.errorCode.toString()),
    )
