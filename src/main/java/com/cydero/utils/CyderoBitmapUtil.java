package com.cydero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CyderoBitmapUtil {

    static private String TAG = "SP-" + CyderoBitmapUtil.class.getSimpleName();
    static final private int BIG_PICTURE_MAX_HEIGHT_DP = 192;

    /**
     * Downloads the bitmap at the given URL and scales it to the large picture size.
     * @param context context used to read the display metrics
     * @param url the image URL
     * @return the bitmap or scaled bitmap.
     */
    public static Bitmap getLargeIconFromUrl(Context context, String url) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        float dpr = displayMetrics.density;

        // Width is twice the height, capped at the screen width.
        final int targetHeight = Math.round((BIG_PICTURE_MAX_HEIGHT_DP * dpr) + 0.5f);
        // Example: density 3.0 gives height round(576.5) = 577 and width min(1154, widthPixels).
        final int targetWidth = Math.min(targetHeight * 2, displayMetrics.widthPixels);

        // May return null; createScaledBitmap then throws and is caught below, so null is
        // returned.
        Bitmap largeBitmap = getBitmapFromUrl(url, targetWidth, targetHeight);

        try {
            // Scales to exactly the target size, which can stretch images whose aspect ratio is
            // not 2:1.
            largeBitmap = Bitmap.createScaledBitmap(largeBitmap, targetWidth, targetHeight, true);
        } catch (Exception e) {
            // if we somehow fail to scale image use original.
            Log.e(TAG, "Failed on scale image " + url + " to (" + targetWidth + ", " + targetHeight + ")", e);
        }

        return largeBitmap;
    }

    /**
     * Gets the Bitmap from the given url string, downsampled towards the requested size.
     * @return the bitmap, or null if the download failed
     */
    private static Bitmap getBitmapFromUrl(String stringURL, int largeIconWidth, int largeIconHeight) {
        InputStream in = null;
        try {
            in = new URL(stringURL).openStream();
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options; a stream cannot be rewound
            // after decoding, so the URL is opened again for the pixel pass.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            closeStream(in); // close first stream

            // now reopen and decode to bitmap.
            in = new URL(stringURL).openStream();
            options.inSampleSize = calculateInSampleSize(options, largeIconWidth, largeIconHeight);
            options.inJustDecodeBounds = false;

            // Returns null if the data cannot be decoded as an image.
            bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, String.format("IOException in image download for URL: %s.", stringURL));
        } finally {
            // Closes the second stream; closing the first one again is not needed because in now
            // points to the new stream.
            closeStream(in);
        }

        return null;
    }

    /**
     * Calculates the optimal scale down amount.
     * Has to be a power of 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        // Raw height and width of image
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;

        // Images at or below the target in both dimensions are decoded at full size.
        if (rawHeight > height || rawWidth > width) {
            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width at least as large as the requested height and width.
            while ((halfHeight / inSampleSize) >= height
                    && (halfWidth / inSampleSize) >= width) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Simple util for closing the input stream.
     */
    private static void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException during closing of image download stream.");
            }
        }
    }
}
