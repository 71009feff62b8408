package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Media streaming callbacks interface.
 */
public interface MediaStreamCallbacks {
    /**
     * Starts the media streaming.
     *
     * @param file The media file to stream.
     * @param onSuccess Streaming callback.
     */
    void startStreaming(@NotNull File file, @NotNull MediaStream.StreamingCallback onSuccess);

    /**
     * Adds a new listener to media download progress.
     *
     * @param listener Media download progress listener.
     */
    void addProgressListener(@NotNull MediaStream.ProgressListener listener);

    /**
     * Adds a new listener to media download completion.
     *
     * @param listener Media download completion listener.
     */
    void addCompletionListener(@NotNull MediaStream.CompletionListener listener);
}
