/*
 * Immutable holder of four media settings, with value-based equals, hashCode and toString over all
 * four fields. Each value can be read as a public final field or through its getter.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the configuration for media-related settings.
 */
public final class MediaConfig {
    public final int chunkSize;
    public final boolean isStreamingEnabled;
    public final double minStreamingPlayableDurationOnTimeoutSecs;
    public final int mediaCacheDiskCleanUpLimit;

    /**
     * Values are stored as given, with no range checks, so zero, negative or NaN arguments pass
     * through unchanged.
     */
    public MediaConfig(int chunkSize, boolean isStreamingEnabled,
                       double minStreamingPlayableDurationOnTimeoutSecs,
                       int mediaCacheDiskCleanUpLimit) {
        this.chunkSize = chunkSize;
        this.isStreamingEnabled = isStreamingEnabled;
        this.minStreamingPlayableDurationOnTimeoutSecs = minStreamingPlayableDurationOnTimeoutSecs;
        this.mediaCacheDiskCleanUpLimit = mediaCacheDiskCleanUpLimit;
    }

    public final int getChunkSize() {
        return chunkSize;
    }

    public final boolean isStreamingEnabled() {
        return isStreamingEnabled;
    }

    public final double getMinStreamingPlayableDurationOnTimeoutSecs() {
        return minStreamingPlayableDurationOnTimeoutSecs;
    }

    public final int getMediaCacheDiskCleanUpLimit() {
        return mediaCacheDiskCleanUpLimit;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The identity shortcut comes first; null and any non-MediaConfig fail the instanceof test
        // and are unequal.
        if (this == other) return true;
        if (!(other instanceof MediaConfig)) return false;
        MediaConfig that = (MediaConfig) other;
        // Double.compare rather than == makes NaN equal to NaN and 0.0 unequal to -0.0, which
        // matches Double.hashCode, so equal configs hash alike.
        return chunkSize == that.chunkSize &&
                isStreamingEnabled == that.isStreamingEnabled &&
                Double.compare(minStreamingPlayableDurationOnTimeoutSecs, that.minStreamingPlayableDurationOnTimeoutSecs) == 0 &&
                mediaCacheDiskCleanUpLimit == that.mediaCacheDiskCleanUpLimit;
    }

    @Override
    public int hashCode() {
        // Fields are folded in with a multiplier of 31 in declaration order. Example: chunkSize 1,
        // streaming true, duration 0.0 (hash 0) and limit 2 give 1, then 32, then 992, then 30754.
        int result = chunkSize;
        result = 31 * result + (isStreamingEnabled ? 1 : 0);
        result = 31 * result + Double.hashCode(minStreamingPlayableDurationOnTimeoutSecs);
        result = 31 * result + mediaCacheDiskCleanUpLimit;
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        // Every field is listed in declaration order as name=value.
        return "MediaConfig(chunkSize=" + chunkSize + ", isStreamingEnabled=" + isStreamingEnabled +
                ", minStreamingPlayableDurationOnTimeoutSecs=" + minStreamingPlayableDurationOnTimeoutSecs +
                ", mediaCacheDiskCleanUpLimit=" + mediaCacheDiskCleanUpLimit + ")";
    }

}
