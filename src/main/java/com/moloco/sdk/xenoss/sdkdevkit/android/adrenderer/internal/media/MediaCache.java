package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import java.io.File;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.MediaStreamCallbacks;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface for caching media.
 */
public interface MediaCache {
    /**
     * Checks if the given `file` is playable.
     *
     * @param file The file to check.
     * @return `true` if the file is playable, `false` otherwise.
     */
    boolean isPlayable(@NotNull File file);

    /**
     * Checks if the given `file` is cached.
     *
     * @param file The file to check.
     * @return `true` if the file is cached, `false` otherwise.
     */
    boolean isCached(@NotNull File file);


    /**
     * Fetches media from the given `url` and caches it.
     *
     * @param url The URL of the media.
     * @param file The file to cache the media to.
     * @param name A name for the cached media.
     * @param streamingCallbacks Optional streaming callbacks.
     * @param continuation The coroutine continuation.
     */
    @Nullable Object fetchAndCache(
            @NotNull String url,
            @NotNull File file,
            @NotNull String name,
            @Nullable MediaStreamCallbacks streamingCallbacks,
            @NotNull Continuation<? super MediaFetch.Result> continuation
    );
}
