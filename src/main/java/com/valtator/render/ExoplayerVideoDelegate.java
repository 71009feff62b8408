package com.valtator.render;

import android.content.Context;

import com.valtator.Nimbus;
import com.valtator.internal.Component;
import com.valtator.internal.Components;
import com.valtator.internal.Logger;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Delegate that handles and loads the {@link VideoAdRenderer} using the Google
 * IMA SDK and the Exoplayer library.
 */
public class ExoplayerVideoDelegate implements Component, ImaVideoAdController.ControllerFactory, VideoAdRenderer.Delegate {

    /**
     * ExoPlayerFactoryDelegate provides ability to customize the ExoPlayer that will be used
     * to render Nimbus VideoAds
     */
    public interface ExoPlayerFactoryDelegate {

        /**
         * Provide DataSourceFactory to customize HTTP calls made by the Video Player
         * The default implementation sets the Nimbus User-Agent header
         * @param context The context
         * @return The HttpDataSourceFactory to be used
         */
        default DataSource.Factory getDataSourceFactory(Context context) {
            return new DefaultHttpDataSource.Factory().setUserAgent(Nimbus.getUserAgent(context));
        }

        /**
         * Provide SimpleExoPlayer to customize the instance used to render Video Ads
         * @param context The context
         * @return The ExoPlayer instance to be used
         */
        default SimpleExoPlayer getExoPlayerInstance(Context context) {
            // Builds a new player on every call, with no sharing between ads.
            return new SimpleExoPlayer.Builder(context).build();
        }
    }

    /**
     * Optionally provide a custom ExoPlayerFactoryDelegate implementation to override
     * the HttpDataSourceFactory or the ExoPlayer instance
     * @param delegate the delegate to be used
     */
    public static void setExoPlayerFactoryDelegate(ExoPlayerFactoryDelegate delegate) {
        // No null check; the value replaces any earlier delegate for all later reads.
        sDelegate = delegate;
    }

    /**
     * Volatile so a delegate set from one thread is seen by readers on other threads; stays null
     * until the setter is called.
     */
    protected static volatile ExoPlayerFactoryDelegate sDelegate;

    /**
     * The mime types to request.
     */
    public static final String[] REQUEST_MIME_TYPES = { "application/x-mpegURL", "video/mp4", "video/3gpp", "video/x-flv" };

    // Additional mime types reported to IMA as supported
    public static final String[] SUPPORTED_MIME_TYPES = { "video/mpeg", "video/3gp", "video/webm", "application/mp4", "application/webm", "video/mpeg2", "video/ogg" };

    /**
     * Overwrites shared static fields, so the last component installed decides the controller
     * factory and mime types.
     */
    @Override
    public void install() {
        Logger.log(3, "Set Exoplayer delegate for video ad type.");

        // Set the delegate for the ImaVideoAdController
        ImaVideoAdController.sDelegate = this;

        // Tell the VideoAdRenderer which mime types to request
        VideoAdRenderer.sMimeTypes = REQUEST_MIME_TYPES;

        // Enable muting for this video renderer
        Components.muteEnabled = true;
    }

    @Override
    public ImaSdkSettings settings(ImaSdkFactory factory) {
        ImaSdkSettings settings = factory.createImaSdkSettings();
        // Debug mode is turned on only in test mode; otherwise the factory default is kept.
        if (Nimbus.isTestMode()) {
            settings.setDebugMode(true);
        }
        settings.setPlayerType("ExoPlayer");
        // The version is fixed text and does not follow the ExoPlayer library actually linked.
        settings.setPlayerVersion("2.15.1");

        return settings;
    }

    @Override
    public void configureAdRenderingSettings(AdsRenderingSettings settings) {
        // Enable video preloading and set the video loading timeout in milliseconds
        settings.setEnablePreloading(true);
        // 20_000 milliseconds is a 20 second load timeout.
        settings.setLoadVideoTimeout(20_000);

        // Tell IMA the mime types this implementation supports
        int size = REQUEST_MIME_TYPES.length + SUPPORTED_MIME_TYPES.length;
        // Sized for both arrays, 4 + 7 = 11 entries; request types come first, and duplicates are
        // not removed.
        List<String> mimeTypes = new ArrayList<>(size);
        Collections.addAll(mimeTypes, REQUEST_MIME_TYPES);
        Collections.addAll(mimeTypes, SUPPORTED_MIME_TYPES);
        settings.setMimeTypes(mimeTypes);
    }

    @Override
    public ImaVideoAdController newController(AdDisplayContainer adDisplayContainer) {
        // Each call builds a separate player bound to the given container.
        return new ExoPlayerVideoPlayer(adDisplayContainer);
    }
}
