package com.cydero.notification.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationBitmapUtils {

    public static final int BIG_PICTURE_MAX_HEIGHT_DP = 192;

    /**
     * The platform dimensions are already in pixels, yet they go through dpToPx again, so the
     * requested size is scaled by density a second time.
     */
    public static Bitmap getLargeIconFromUrl(Context context, String urlString) {
        // First get optimal pixels size according to device dpi
        Resources res = context.getResources();
        int largeIconWidthPx = dpToPx(context, res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width));
        int largeIconHeightPx = dpToPx(context, res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
        return getBitmapFromUrl(urlString, largeIconWidthPx, largeIconHeightPx, true);
    }

    public static Bitmap getBigPictureFromUrl(Context context, String urlString) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int bigPictureHeight = dpToPx(context, BIG_PICTURE_MAX_HEIGHT_DP);
        // The width is capped at twice the height and at the screen width. At density 2, the
        // height is 385 px and the width is at most 770 px.
        int bigPictureMaxWidth = Math.min(bigPictureHeight * 2, metrics.widthPixels);

        return getBitmapFromUrl(urlString, bigPictureMaxWidth, bigPictureHeight, true);
    }

    public static Bitmap getBitmapFromUrlWithMaxDp(Context context, String urlString,
                                                   int maxWidth, int maxHeight, boolean isFixedSize) {
        return getBitmapFromUrl(urlString, dpToPx(context, maxWidth),
                dpToPx(context, maxHeight), isFixedSize);
    }

    /**
     * Downloads the image twice: first for its bounds and then for the sampled decode. Returns
     * null on any failure. When isFixedSize is true, the result is stretched to exactly maxWidth
     * by maxHeight, ignoring the aspect ratio.
     */
    private static Bitmap getBitmapFromUrl(String urlString, int maxWidth, int maxHeight, boolean isFixedSize) {
        try {
            Pair<Integer, Integer> imageSize = getBitmapDimensionsFromUrl(urlString);
            Pair<Integer, Integer> limitSize = Pair.create(maxWidth, maxHeight);
            Bitmap bitmap = getBitmapInSampleSize(urlString, imageSize, limitSize);
            if (bitmap == null) {
                Log.e("[NOTIFICATION-SDK]", "Failed downloading bitmap: " + urlString);
                return null;
            }
            if (isFixedSize) {
                bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
            } else {
                // Halves the original size until it fits, which keeps the aspect ratio.
                Pair<Integer, Integer> realSize = calculateMaxSizeThatFitsInside(imageSize, limitSize);
                bitmap = Bitmap.createScaledBitmap(bitmap, realSize.first, realSize.second, true);
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("[NOTIFICATION-SDK]", "Failed processing bitmap from: " + urlString, e);
            return null;
        }
    }

    private static Pair<Integer, Integer> getBitmapDimensionsFromUrl(String urlString) throws Exception {
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true; // this will only read the size of the image without decoding the real bitmap
        downloadAndDecodeBitmapWithOptions(urlString, onlyBoundsOptions);
        return Pair.create(onlyBoundsOptions.outWidth, onlyBoundsOptions.outHeight);
    }

    private static Bitmap getBitmapInSampleSize(String urlString, Pair<Integer, Integer> bitmapDimensions,
                                                Pair<Integer, Integer> maxDimensions) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(bitmapDimensions.first, bitmapDimensions.second,
                maxDimensions.first, maxDimensions.second);
        // Zero comes from invalid bounds, for example when the first download failed and the size
        // was left unset.
        if (options.inSampleSize <= 0) {
            Log.e("[NOTIFICATION-SDK]", "Incorrect Sample size to download: " + urlString);
            return null;
        }
        options.inJustDecodeBounds = false;
        return downloadAndDecodeBitmapWithOptions(urlString, options);
    }

    private static Bitmap downloadAndDecodeBitmapWithOptions(String urlString, BitmapFactory.Options options)
            throws Exception {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String errLogValue = "";
        // System.err is process-wide, so other threads' error output is captured while the decode
        // runs.
        PrintStream originalErr = System.err;

        try {
            // Override System.err to detect the error log
            PrintStream out = new PrintStream(outputStream);
            System.setErr(out);

            // First download the original image
            URL downloadUrl = new URL(urlString);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.connect();
            inputStream = connection.getInputStream();

            // Check connection response code
            int response = connection.getResponseCode();
            if (response != HttpURLConnection.HTTP_OK) {
                Log.e("[NOTIFICATION-SDK]", "Connection response code different from HTTP_OK: " + response
                        + " downloading the image " + urlString);
                return null;
            } else {
                // Decode the image with the given options
                Bitmap result = BitmapFactory.decodeStream(inputStream, null, options);
                errLogValue = outputStream.toString();
                // BitmapFactory can return a partial bitmap from a truncated stream; this message
                // on stderr is the only sign of it.
                if (errLogValue.contains("java.net.ProtocolException: unexpected end of stream")) {
                    return null;
                }
                return result;
            }

        } catch (Exception e) {
            // Error downloading or decoding the image
            Log.e("[NOTIFICATION-SDK]", "Error decoding downloaded image the image "
                    + urlString, e);
            return null;
        } finally {
            closeStream(inputStream);
            closeStream(outputStream);
            if (connection != null) {
                connection.disconnect();
            }

            // Restore the System.err and print the error output
            System.setErr(originalErr);
            if (!TextUtils.isEmpty(errLogValue)) {
                Log.e("[NOTIFICATION-SDK]", errLogValue);
            }
        }
    }

    /**
     * Calculate an inSampleSize value that will scale an image to the minimum size that fits
     * inside the given dimensions.
     * A value of 2 or more will reduce memory usage down to half the size (or less)
     *
     * @param outWidth   The real width of the bitmap obtained from the raw resource data
     * @param outHeight  The real height of the bitmap obtained from the raw resource data
     * @param reqWidth   The requested dimension for the image
     * @param reqHeight  The requested dimension for the image
     */
    private static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
        if (outHeight <= 0 || outWidth <= 0) {
            Log.e("[NOTIFICATION-SDK]", "Original dimensions are incorrect - height: " + outHeight + " width " + outWidth);
            return 0;
        }
        int inSampleSize = 1;
        // An image that already fits keeps a sample size of 1; the result is always a power of
        // two.
        if (outHeight > reqHeight || outWidth > reqWidth) {
            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Pair<Integer, Integer> calculateMaxSizeThatFitsInside(Pair<Integer, Integer> originalSize,
                                                                         Pair<Integer, Integer> maxSize) {
        Pair<Integer, Integer> result = Pair.create(originalSize.first, originalSize.second);
        // Integer halving keeps the aspect ratio only roughly. Example: 300x200 with a 100x100
        // limit gives 150x100 and then 75x50.
        while (result.first > maxSize.first || result.second > maxSize.second) {
            result = Pair.create(result.first / 2, result.second / 2);
        }
        return result;
    }

    private static void closeStream(Closeable stream) throws Exception {
        if (stream != null) {
            stream.close();
        }
    }

    private static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: 192 dp at density 2 gives 384.
        return Math.round(dp * density);
    }
}
