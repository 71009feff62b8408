// Stand-in for the Amazon APS bidding service (not rebuilt): the app's registration and settings, kept to be
// read back.
package com.amazon.device.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdRegistration {
    private static final AdRegistration instance = new AdRegistration();
    private static String appKey;

    public static String[] mraidSupportedVersions;
    public static MRAIDPolicy mraidPolicy;
    public static boolean loggingEnabled;
    public static boolean testing;
    public static final Map<String, String> customAttributes = new HashMap<>();

    /**
     * Only stores the key and ignores the context, unlike the APS SDK, which also sets itself up
     * with them.
     */
    public static AdRegistration getInstance(String appKey, Context context) {
        AdRegistration.appKey = appKey;
        return instance;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void addCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
    }
}
