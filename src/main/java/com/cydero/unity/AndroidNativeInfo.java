package com.cydero.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility methods to pull device data from android properties.
 */
public class AndroidNativeInfo {
    /**
     * Caches the emulator result for the last activity it was checked with.
     */
    private static Activity checkedActivity;
    private static boolean isEmulator;

    private static final String[] ROOT_FILE_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    /**
     * Gets all relevant native properties in an array of key/value pairs for
     * the current Android device.
     */
    public static String[] getNativeProperties(Activity activity) {
        // 30 indexes: 15 different properties each with a key/value below.
        // Array format for Unity SessionProperties plugin is key/value pair array.
        String[] properties = new String[30];

        // Add properties as key/value pairs.
        int index = 0;
        // Each call writes two slots; the fifteen calls fill exactly the 30 entries, so adding a
        // property needs the array size raised.
        index = addPropertyToArray("deviceCarrier", getDeviceCarrier(activity), index, properties);
        index = addPropertyToArray("deviceBrand", getDeviceBrand(), index, properties);
        index = addPropertyToArray("deviceModel", getDeviceModel(), index, properties);
        index = addPropertyToArray("deviceManufacturer", getDeviceManufacturer(), index, properties);
        // The same Android ID is sent under both "androidId" and "deviceId".
        String androidId = getAndroidID(activity);
        index = addPropertyToArray("androidId", androidId, index, properties);
        index = addPropertyToArray("deviceId", androidId, index, properties);
        index = addPropertyToArray("appBuildNumber", getAppBuildNumber(activity), index, properties);
        index = addPropertyToArray("locale", getLocale(), index, properties);
        index = addPropertyToArray("adId", getGoogleAdvertisingId(), index, properties);
        index = addPropertyToArray("adTrackingEnabled", String.valueOf(getAdTrackingEnabled()), index, properties);
        // Always empty on Android.
        index = addPropertyToArray("idForVendor", "", index, properties);
        index = addPropertyToArray("macAddress", getMacAddress(), index, properties);
        index = addPropertyToArray("openGLVersion", getOpenGLVersion(activity), index, properties);
        index = addPropertyToArray("isRooted", String.valueOf(isRooted(activity)), index, properties);
        index = addPropertyToArray("timeZoneOffset", Integer.toString(getTimeZoneOffset()), index, properties);
        return properties;
    }

    /**
     * Adds the given key/value pair of properties to the given array and
     * increments index accordingly.
     */
    private static int addPropertyToArray(String key, String value, int index, String[] properties) {
        // Throws ArrayIndexOutOfBoundsException if index + 1 is past the end of the array.
        properties[index] = key;
        properties[index + 1] = value;
        return index + 2;
    }

    /**
     * Check for an emulator. The result is cached per activity.
     */
    public static boolean checkIsEmulator(Activity activity) {
        // A new check runs whenever a different activity instance is passed.
        if (checkedActivity == null || checkedActivity != activity) {
            isEmulator = EmulatorDetector.isEmulator(activity);
            checkedActivity = activity;
        }
        return isEmulator;
    }

    /**
     * Returns the device carrier or null if cannot be retrieved.
     */
    private static String getDeviceCarrier(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }

    /**
     * Returns the device brand name.
     */
    private static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Returns the device brand model.
     */
    private static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the device manufacturer.
     */
    private static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns the app build number.
     */
    private static String getAppBuildNumber(Activity activity) {
        String buildNumber;
        try {
            // versionCode is the int build number; on failure "0" is reported.
            buildNumber = Integer.toString(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            buildNumber = "0";
            Log.w("[SOLROLOR-SDK]", "Unable to get package info to build native session properties");
        }
        return buildNumber;
    }

    /**
     * Returns the Locale string.
     */
    private static String getLocale() {
        // .toString returns the same format as Unity's GetLocaleString
        return Locale.getDefault().toString();
    }

    /**
     * Returns the google advertising id for android or empty string.
     */
    private static String getGoogleAdvertisingId() {
        AdvertisingIdInfo advertisingIdInfo = UnitySupport.getAdvertisingIdInfo();
        // Falls back to the empty marker when the info or its id is not yet available.
        return advertisingIdInfo != null && advertisingIdInfo.getGoogleAdvertisingId() != null ?
                advertisingIdInfo.getGoogleAdvertisingId() : AdvertisingIdInfo.NO_ADVERTISING_ID;
    }

    /**
     * Returns whether the ad is tracking enabled or false.
     */
    private static boolean getAdTrackingEnabled() {
        AdvertisingIdInfo advertisingIdInfo = UnitySupport.getAdvertisingIdInfo();
        // Reports false until the advertising info has been fetched.
        return advertisingIdInfo != null ? advertisingIdInfo.isAdTrackingEnabled() : false;
    }

    /**
     * Returns the Android ID.
     */
    private static String getAndroidID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "UNAVAILABLE" as the Mac Address.
     */
    private static String getMacAddress() {
        return "UNAVAILABLE";
    }

    /**
     * Returns true if notifications are enabled on this device, false otherwise.
     */
    public static boolean getPushEnabled(Activity activity) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    private static String getOpenGLVersion(Activity activity) {
        ActivityManager activityManager =
            (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // Returns the GLES version string, for example "3.2".
        return configurationInfo.getGlEsVersion();
    }

    /**
     * Technique to determine if running on an emulator and or has root permission on the device based on several attributes
     * @param context
     * @return True if on Emulator or Rooted Phone
     */
    private static boolean isRooted(Context context) {
        // Emulator detection counts as rooted here, so the reported "isRooted" is also true on
        // emulators.
        return isEmulator(context) || wasBuiltWithTestKeys() || rootApkInstalled(context);
    }

    /**
     * Determine whether the application is running on an Emulator.
     * @param context
     * @return True if on Emulator
     */
    private static boolean isEmulator(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android ID is treated as an emulator.
        return androidId == null || "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Determine if device was built with test keys
     * @return True if built with test keys
     */
    private static boolean wasBuiltWithTestKeys() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Determine if the device contains the root application's code
     * @return True if a root apk is installed on the device
     */
    private static boolean rootApkInstalled(Context context) {
        // Returns on the first su binary or root apk path found.
        for (String rootFilePath : ROOT_FILE_PATHS) {
            File rootFile = new File(rootFilePath);
            if (rootFile.exists()) {
                return true;
            }
        }
        return false;
    }

    private static int getTimeZoneOffset() {
        // getOffset() returns milliseconds; the offset is reported in seconds.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
