/*
 * Builds the collapsed and expanded RemoteViews of a rich push notification from a PayloadData,
 * filling title and body text, text colour, a title image in a top or bottom slot, a background
 * image and colour, a large icon and, on the expanded view only, a big picture. Each image URL is
 * mapped to a cache filename made from an MD5 of the URL plus the size limits. A file already in
 * the cache folder is shown through a FileProvider URI. Otherwise the bitmap is fetched through
 * NotificationBitmapUtils, written there as WebP and shown by URI, or passed in memory if writing
 * fails. Text and image views are set to GONE when they get no content.
 */
package com.cydero.notification.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.cydero.notification.models.PayloadData;
import com.cydero.notification.models.RichPushData;
import com.cydero.sdk.notification.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public class RichPushNotificationUtils {
    private static final String TAG_LOG = "[NOTIFICATION-SDK]";
    /**
     * Subfolder of the app cache directory shared by the lookup and the store, so a file written
     * once is found by later notifications with the same URL and limits.
     */
    private static final String RICH_PUSH_CACHE_FOLDER = "solrolor_notification_cache";
    /**
     * Limits the background image to 300 dp on each side; it is also the width limit of the title
     * image.
     */
    private static final int MAX_BACKGROUND_SIDE_DP = 300;
    private static final int MAX_LARGE_ICON_SIDE_DP = 40;
    private static final int MAX_TITLE_IMAGE_HEIGHT_DP = 18;
    /**
     * FileProvider.getUriForFile accepts this authority only if a provider with it is declared and
     * its paths cover the cache folder.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.cydero.sdk.notification.fileprovider";

    /**
     * Returns the collapsed layout as the first element of the pair and the expanded one as the
     * second. Exceptions in the shared setup are caught and logged inside configureCommonLayouts
     * rather than thrown, so the views may come back only partly filled.
     */
    public static Pair<RemoteViews, RemoteViews> createCustomLayoutViews(Context context, String packageName, PayloadData payloadData) {
        RemoteViews collapsedCustomNotificationLayout = new RemoteViews(packageName, R.layout.rich_notification_collapsed);
        RemoteViews expandedCustomNotificationLayout = new RemoteViews(packageName, R.layout.rich_notification_expanded);

        // Grouping both layouts lets every setter below apply identical changes to each of them.
        RemoteViews[] layoutsToConfigure = {collapsedCustomNotificationLayout, expandedCustomNotificationLayout};

        configureCommonLayouts(context, layoutsToConfigure, payloadData,
                R.id.solrolorNotificationTitleText, R.id.solrolorNotificationBodyText,
                R.id.solrolorNotificationTopTitleImage, R.id.solrolorNotificationBotTitleImage,
                R.id.solrolorNotificationRootLayout, R.id.solrolorNotificationBackground,
                R.id.solrolorNotificationLargeIcon);

        // Only the expanded layout gets the big picture; the collapsed one keeps the shared
        // content alone.
        configureExpandedLayout(context, expandedCustomNotificationLayout, payloadData, R.id.solrolorNotificationBigPicture);

        return Pair.create(collapsedCustomNotificationLayout, expandedCustomNotificationLayout);
    }

    /**
     * Steps run in a fixed order, and any exception stops the remaining ones while those already
     * done stay on the views. The title text must be set before setTitleImage, which may hide it.
     */
    private static void configureCommonLayouts(Context context, RemoteViews[] layouts, PayloadData payloadData,
                                               int solrolorNotificationTitleTextId, int solrolorNotificationBodyTextId,
                                               int solrolorNotificationTopTitleImageId, int solrolorNotificationBotTitleImageId,
                                               int solrolorNotificationRootLayoutId, int solrolorNotificationBackgroundId,
                                               int solrolorNotificationLargeIconId) {
        try {
            setTextOnLayout(layouts, solrolorNotificationTitleTextId, payloadData.getTitle());
            setTextOnLayout(layouts, solrolorNotificationBodyTextId, payloadData.getBody());

            // If the payload has no rich push data, the next call throws and the catch skips every
            // remaining step, leaving only title and body set.
            RichPushData richPushData = payloadData.getRichPushData();
            setTextsColor(layouts, solrolorNotificationTitleTextId,
                    solrolorNotificationBodyTextId,
                    richPushData.getTextColor());

            setTitleImage(context, layouts, solrolorNotificationTopTitleImageId, solrolorNotificationBotTitleImageId,
                    solrolorNotificationTitleTextId,
                    richPushData.getTitleUrl(), richPushData.isTitleImageBottom());

            // The background is requested with isFixedSize false within 300 by 300 dp, while the
            // large icon below is requested fixed at 40 by 40 dp.
            setBitmapOnLayout(context, layouts, solrolorNotificationBackgroundId, richPushData.getBackgroundUrl(), MAX_BACKGROUND_SIDE_DP, MAX_BACKGROUND_SIDE_DP, false);
            // The colour goes on the root layout, a different view from the one holding the
            // background image.
            setBackgroundColor(layouts, solrolorNotificationRootLayoutId, richPushData.getBackgroundColor());
            setBitmapOnLayout(context, layouts, solrolorNotificationLargeIconId, payloadData.getLargeIconUrl(), MAX_LARGE_ICON_SIDE_DP, MAX_LARGE_ICON_SIDE_DP, true);
        } catch (Exception e) {
            Log.w(TAG_LOG, "Exception creating rich push notification: %s", e);
        }
    }

    /**
     * Null or empty text hides the view on both layouts and leaves its old text in place;
     * otherwise the view is shown and the text set.
     */
    private static void setTextOnLayout(RemoteViews[] layouts, int textId, String textValue) {
        boolean shouldShow = !TextUtils.isEmpty(textValue);
        setViewVisibleInRemoteViews(layouts, textId, shouldShow);
        if (shouldShow) {
            for (RemoteViews layout : layouts) {
                layout.setTextViewText(textId, textValue);
            }
        }
    }

    /**
     * White doubles as "no override": null, empty or unparsable input falls back to Color.WHITE,
     * and colours are applied only when the result differs from white, so "#FFFFFF" also leaves
     * the layout's own colours. Example: "#FF0000" parses to 0xFFFF0000 and is set on title and
     * body of both layouts.
     */
    private static void setTextsColor(RemoteViews[] layouts, int titleId, int bodyId, String textColorString) {
        int textColor = Color.WHITE;
        try {
            if (!TextUtils.isEmpty(textColorString)) {
                textColor = Color.parseColor(textColorString);
            }
        } catch (Exception e) {
            Log.w(TAG_LOG, "Unable to parse Text Color field, using theme colors " + e);
            textColor = Color.WHITE;
        }

        if (textColor != Color.WHITE) {
            for (RemoteViews layout : layouts) {
                layout.setTextColor(titleId, textColor);
                layout.setTextColor(bodyId, textColor);
            }
        }
    }

    /**
     * Big picture is requested at most 192 dp high and 384 dp wide, in that argument order.
     */
    private static void configureExpandedLayout(Context context, RemoteViews layout, PayloadData payloadData, int bigPictureId) {
        // The single-element array lets the multi-layout setters work on the expanded view alone,
        // and the big picture is requested as fixed size.
        setBitmapOnLayout(context, new RemoteViews[]{layout},
                bigPictureId,
                payloadData.getBigPictureUrl(),
                NotificationBitmapUtils.BIG_PICTURE_MAX_HEIGHT_DP, 384,
                true);
    }

    /**
     * Returns whether an image was set and makes the view visible exactly in that case; an empty
     * URL hides the view with no cache or network access. setTitleImage relies on the returned
     * flag.
     */
    private static boolean setBitmapOnLayout(Context context, RemoteViews[] layouts, int viewId, String bitmapUrl, int maxHeightInDp, int maxWidthInDp, boolean isFixedSize) {
        boolean imageSet = false;
        if (!TextUtils.isEmpty(bitmapUrl)) {
            // The name holds both sizes, so it is stable for the same call site.
            String filename = getFilenameForUrl(bitmapUrl, maxHeightInDp, maxWidthInDp, isFixedSize, "webp");
            // The short-circuit || fetches only on a cache miss, so a cached file for the same URL
            // and limits is reused without fetching the URL again. Example name for a background:
            // "<md5>_300w_300h_N.webp".
            imageSet = setBitmapOnLayoutWithExistingFile(context, layouts, viewId, filename) || setBitmapOnLayoutWithDownloadedBitmap(context, layouts, viewId, filename, bitmapUrl, maxHeightInDp, maxWidthInDp, isFixedSize);
        }
        setViewVisibleInRemoteViews(layouts, viewId, imageSet);
        return imageSet;
    }

    /**
     * On a hit every layout gets the same content URI; on a miss nothing changes and false is
     * returned.
     */
    private static boolean setBitmapOnLayoutWithExistingFile(Context context, RemoteViews[] layouts, int viewId, String filename) {
        Uri existingBitmapUri = getExistingBitmapInCache(context, filename);
        if (existingBitmapUri != null) {
            for (RemoteViews layout : layouts) {
                layout.setImageViewUri(viewId, existingBitmapUri);
            }
            return true;
        }
        return false;
    }

    private static boolean setBitmapOnLayoutWithDownloadedBitmap(Context context, RemoteViews[] layouts, int viewId, String filename, String bitmapUrl, int maxHeightInDp, int maxWidthInDp, boolean isFixedSize) {
        // Width is passed before height here, the reverse of this method's own parameters. A null
        // bitmap ends with false.
        Bitmap bitmap = NotificationBitmapUtils.getBitmapFromUrlWithMaxDp(context, bitmapUrl, maxWidthInDp, maxHeightInDp, isFixedSize);
        if (bitmap != null) {
            // Writing the file is tried first; if storeBitmapInCache returns null the bitmap is
            // put into the views directly, which always returns true, so any fetched bitmap is set
            // on the views.
            return setBitmapOnLayoutWithStoredBitmap(context, layouts, viewId, filename, bitmapUrl, bitmap) || setBitmapOnLayoutWithInMemoryBitmap(layouts, viewId, bitmap);
        }
        return false;
    }

    private static boolean setBitmapOnLayoutWithStoredBitmap(Context context, RemoteViews[] layouts, int viewId, String filename, String bitmapUrl, Bitmap bitmap) {
        // A null URI means the cache write failed and was already logged.
        Uri bitmapUri = storeBitmapInCache(context, filename, bitmapUrl, bitmap);
        if (bitmapUri != null) {
            for (RemoteViews layout : layouts) {
                layout.setImageViewUri(viewId, bitmapUri);
            }
            return true;
        }
        return false;
    }

    private static boolean setBitmapOnLayoutWithInMemoryBitmap(RemoteViews[] layouts, int viewId, Bitmap bitmap) {
        // The bitmap itself is put into each RemoteViews instead of a URI to a file.
        for (RemoteViews layout : layouts) {
            layout.setImageViewBitmap(viewId, bitmap);
        }
        return true;
    }

    private static void setViewVisibleInRemoteViews(RemoteViews[] layouts, int viewId, boolean shouldBeVisible) {
        for (RemoteViews layout : layouts) {
            // GONE, not INVISIBLE, so hidden views take no room in the layout.
            layout.setViewVisibility(viewId, shouldBeVisible ? View.VISIBLE : View.GONE);
        }
    }

    private static void setTitleImage(Context context, RemoteViews[] layouts,
                                      int topTitleImageId, int bottomTitleImageId, int titleTextId,
                                      String titleImageUrl, boolean showTitleImageAtBottom) {
        boolean canSetTitleImage = false;
        boolean setOnTopTitleImage = false;
        boolean setOnBottomTitleImage = false;
        boolean showTitleText = false;
        // Only the slot chosen by the flag is tried; with showTitleImageAtBottom true the bottom
        // slot gets the image and the top one is hidden.
        int titleImageViewId = showTitleImageAtBottom ? bottomTitleImageId : topTitleImageId;

        try {
            // The title image is limited to 18 dp high and 300 dp wide and is not fixed size.
            canSetTitleImage = setBitmapOnLayout(context, layouts, titleImageViewId, titleImageUrl, MAX_TITLE_IMAGE_HEIGHT_DP, MAX_BACKGROUND_SIDE_DP, false);
            setOnTopTitleImage = !showTitleImageAtBottom && canSetTitleImage;
            setOnBottomTitleImage = showTitleImageAtBottom && canSetTitleImage;
            // The title text is hidden when a title image is set, so image and text never appear
            // together; otherwise it stays as setTextOnLayout left it.
            showTitleText = !canSetTitleImage;
        } catch (Exception e) {
            // On an exception every flag stays false, so below both title image slots and the
            // title text are hidden.
            Log.w(TAG_LOG, String.format("Failed to configure rich notification images: %s", e));
        }

        // setBitmapOnLayout already set the chosen slot; these calls also hide the other slot,
        // which it never touched.
        setViewVisibleInRemoteViews(layouts, bottomTitleImageId, setOnBottomTitleImage);
        setViewVisibleInRemoteViews(layouts, topTitleImageId, setOnTopTitleImage);
        // This only hides the text; it never shows a title that setTextOnLayout hid for being
        // empty.
        if (!showTitleText) {
            setViewVisibleInRemoteViews(layouts, titleTextId, false);
        }
    }

    /**
     * A null or empty colour leaves the root's background as the layout defines it; an unparsable
     * one is logged and also changes nothing.
     */
    private static void setBackgroundColor(RemoteViews[] layouts, int backgroundLayout, String backgroundColorString) {
        try {
            if (!TextUtils.isEmpty(backgroundColorString)) {
                int backgroundColor = Color.parseColor(backgroundColorString);

                for (RemoteViews layout : layouts) {
                    // setInt invokes the named setBackgroundColor(int) method on the root view
                    // when the notification is drawn.
                    layout.setInt(backgroundLayout, "setBackgroundColor", backgroundColor);
                }
            }
        } catch (Exception e) {
            Log.w(TAG_LOG, String.format("Failed to configure rich notification background color: %s", e));
        }
    }

    /**
     * Returns null when there is no cache directory, no cache folder or no file with that name;
     * the lookup never creates the folder.
     */
    private static Uri getExistingBitmapInCache(Context context, String filename) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            Log.d(TAG_LOG, "Cache directory is null.");
            return null;
        }

        File cacheFolder = new File(cacheDir, RICH_PUSH_CACHE_FOLDER);

        if (!cacheFolder.exists()) return null;

        File cachedFile = new File(cacheFolder, filename);

        if (!cachedFile.exists()) return null;

        // The content URI lets the process drawing the notification read the file.
        return FileProvider.getUriForFile(
                context,
                FILE_PROVIDER_AUTHORITY,
                cachedFile
        );
    }

    /**
     * Any Throwable, including a failed folder creation, write or getUriForFile, is logged with
     * the URL and turns into null, which makes the caller fall back to the in-memory bitmap.
     */
    private static Uri storeBitmapInCache(Context context, String filename, String bitmapUrl, Bitmap bitmap) {
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir == null) {
                Log.d(TAG_LOG, "Cache directory is null.");
                return null;
            }

            File cacheFolder = new File(cacheDir, RICH_PUSH_CACHE_FOLDER);

            if (!cacheFolder.exists() && !cacheFolder.mkdirs()) {
                throw new IOException("Failed to create cache directory: " + RICH_PUSH_CACHE_FOLDER);
            }

            // WEBP_LOSSY exists only from API 30 (R); older releases get the WEBP format.
            Bitmap.CompressFormat format = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ?
                    Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;

            // Uses the same name as the lookup, so a later notification with the same URL and
            // limits finds this file; an existing file with that name is overwritten.
            File bitmapFile = new File(cacheFolder, filename);

            // try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream stream = new FileOutputStream(bitmapFile)) {
                bitmap.compress(format, 100, stream);
                stream.flush();
            }

            return FileProvider.getUriForFile(
                    context,
                    FILE_PROVIDER_AUTHORITY,
                    bitmapFile
            );

        } catch (Throwable e) {
            Log.w(TAG_LOG, String.format("Failed to store bitmap in cache: %s | %s", bitmapUrl, e));
            return null;
        }
    }

    /**
     * The name is the URL's MD5 as 32 lowercase hex digits, then width, height, "A" for fixed size
     * or "N" otherwise, and the extension. Example: width 40, height 40, fixed, "webp" gives
     * "<md5>_40w_40h_A.webp". Width comes first in the name though height comes first in the
     * parameters.
     */
    public static String getFilenameForUrl(String url, int height, int width, boolean isFixedSize, String fileExtension) {
        String urlForFilename;
        try {
            byte[] filenameMD5Bytes = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder md5StringBuilder = new StringBuilder();
            for (byte filenameMD5Byte : filenameMD5Bytes) {
                // Masking with 255 turns a signed byte into 0..255, so byte -1 becomes 255, "ff";
                // values below 16 give one digit, so 10 is "a" and gets padded to "0a".
                String normalizedHexMD5Byte = Integer.toHexString(filenameMD5Byte & 255);
                if (normalizedHexMD5Byte.length() == 1) {
                    md5StringBuilder.append('0');
                }
                md5StringBuilder.append(normalizedHexMD5Byte);
            }
            urlForFilename = md5StringBuilder.toString();
        } catch (Throwable e) {
            Log.w(TAG_LOG, String.format("Failed to get filename for %s. Falling back to standard solution | %s", url, e));
            // The fallback keeps letters and digits and swaps every other character for '_', so
            // "a.b/c" becomes "a_b_c".
            urlForFilename = url.replaceAll("[^a-zA-Z0-9]", "_");
        }

        // Locale.ROOT keeps the numbers in ASCII digits whatever the device locale, so the same
        // inputs always give the same name.
        return String.format(Locale.ROOT, "%s_%dw_%dh_%s.%s", urlForFilename, width, height, isFixedSize ? "A" : "N", fileExtension);
    }
}
