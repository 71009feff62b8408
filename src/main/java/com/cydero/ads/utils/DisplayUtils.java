/*
 * Reads pixel dimensions and orientation from the Unity activity's resources on every call.
 * Whether the device is a tablet is computed once from the physical screen diagonal and then
 * cached.
 */
package com.cydero.ads.utils;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayer;

public class DisplayUtils {

    //Devices with a larger screen diagonal are treated as tablets.
    private static double MAX_PHONE_DIAGONAL_INCHES = 6.9;

    /**
     * A boxed Boolean, where null means the check has not run yet.
     */
    private static Boolean isDeviceTablet = null;
    public static int getDisplayWidth() {
        return UnityPlayer.currentActivity.getResources().getDisplayMetrics().widthPixels;
    }
    public static int getDisplayHeight() {
        return UnityPlayer.currentActivity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns a Configuration orientation constant and needs a non-null current activity.
     */
    public static int getDisplayOrientation() {
        return UnityPlayer.currentActivity.getResources().getConfiguration().orientation;
    }

    public static boolean isDisplayLandscape() {
        return getDisplayOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDeviceTablet() {

        if (isDeviceTablet != null) {
            return isDeviceTablet;
        }

        // Compute the screen size in inches
        DisplayMetrics dm = UnityPlayer.currentActivity.getResources().getDisplayMetrics();
        // Dividing pixels by dots per inch gives inches; for example, 1080 by 2400 pixels at 400
        // dpi gives 2.7 by 6.0 inches, a diagonal of about 6.58, so the device counts as a phone.
        float screenHeightInches = dm.heightPixels / dm.ydpi;
        float screenWidthInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt(
                (screenWidthInches * screenWidthInches) +
                        (screenHeightInches * screenHeightInches)
        );

        // Cached for the life of the process; rotation swaps width and height but leaves the
        // diagonal unchanged.
        isDeviceTablet = diagonalInches > MAX_PHONE_DIAGONAL_INCHES;

        return isDeviceTablet;
    }
}
