package com.valtator.render.internal

/** Open Measurement for the ads that this SDK renders. */
internal object OMSession {
    /** The measurement service script that a measured web ad carries. */
    const val serviceJs: String = "<script>window.omidSessionInterface = window.omidSessionInterface || {};</script>"
}
