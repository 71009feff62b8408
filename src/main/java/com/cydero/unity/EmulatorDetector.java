/*
 * Returns true when any of several Build values match strings common on emulator images.
 * Otherwise, it falls back to the telephony network operator name.
 */
package com.cydero.unity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Tells an emulator from a device by the build properties that emulator images report.
 */
public class EmulatorDetector {
    public static boolean isEmulator(Context context) {
        // The tests are ORed, so one match is enough. For example, a FINGERPRINT starting with
        // "generic" returns true before the telephony check is reached.
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")) {
            return true;
        }
        // Emulators name their network operator "Android".
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager, as on a device without telephony, counts as not an emulator.
        return telephonyManager != null && "Android".equals(telephonyManager.getNetworkOperatorName());
    }
}
