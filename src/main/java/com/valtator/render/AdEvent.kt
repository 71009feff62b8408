package com.valtator.render

/** What can happen to a shown ad. */
public enum class AdEvent {
    LOADED,
    IMPRESSION,
    CLICKED,
    PAUSED,
    RESUMED,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETED,
    SKIPPED,
    VOLUME_CHANGED,
    DESTROYED,
}

public enum class AdState {
    LOADING,
    READY,
    RESUMED,
    PAUSED,
    DESTROYED,
}

