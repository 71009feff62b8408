/*
 * Reaches display, fragment and privacy helper classes by name at run time, so callers work
 * whether or not those helpers are packaged. Each helper class is looked up once on first use; the
 * class is cached when found, and a flag is set when it is missing. Display queries return -1 when
 * their class is absent, and the other methods simply return.
 */
package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;

public class PlatformHelperBridge {

    private static final String DisplayUtilsClassName = "com.cydero.ads.utils.DisplayUtils";
    private static Class<?> DisplayUtilsClass;
    private static boolean DisplayUtilsClassNotFound;

    private static final String AdsFragmentClassName = "com.cydero.ads.utils.AdsFragment";
    private static Class<?> AdsFragmentClass;
    private static boolean AdsFragmentClassNotFound;

    private static final String PrivacyUtilsClassName = "com.cydero.ads.utils.PrivacyUtils";
    private static Class<?> PrivacyUtilsClass;
    private static boolean PrivacyUtilsClassNotFound;

    /**
     * Lookup runs only while neither the class nor the not-found flag is set, so both outcomes are
     * remembered; the two getters below follow the same pattern.
     */
    private static Class<?> getDisplayUtilsClass() {
        if (DisplayUtilsClass == null && !DisplayUtilsClassNotFound) {
            DisplayUtilsClass = ReflectionUtils.getClassForName(DisplayUtilsClassName);
            DisplayUtilsClassNotFound = DisplayUtilsClass == null;
        }
        return DisplayUtilsClass;
    }

    private static Class<?> getAdsFragmentClass() {
        if (AdsFragmentClass == null && !AdsFragmentClassNotFound) {
            AdsFragmentClass = ReflectionUtils.getClassForName(AdsFragmentClassName);
            AdsFragmentClassNotFound = AdsFragmentClass == null;
        }
        return AdsFragmentClass;
    }

    private static Class<?> getPrivacyUtilsClass() {
        if (PrivacyUtilsClass == null && !PrivacyUtilsClassNotFound) {
            PrivacyUtilsClass = ReflectionUtils.getClassForName(PrivacyUtilsClassName);
            PrivacyUtilsClassNotFound = PrivacyUtilsClass == null;
        }

        return PrivacyUtilsClass;
    }

    /**
     * A result of -1 marks a missing helper class, which no real width can take, so callers can
     * tell the cases apart.
     */
    public static int getDisplayWidth() {
        Class displayUtilsClass = getDisplayUtilsClass();
        if (displayUtilsClass == null)
            return -1;

        return ReflectionUtils.invokeStaticMethodReturnInt(displayUtilsClass, "getDisplayWidth", new Class[] {}, new Object[] {});
    }

    /**
     * Uses the same -1 sentinel as the width query when the display helper class is absent.
     */
    public static int getDisplayHeight() {
        Class displayUtilsClass = getDisplayUtilsClass();
        if (displayUtilsClass == null)
            return -1;

        return ReflectionUtils.invokeStaticMethodReturnInt(displayUtilsClass, "getDisplayHeight", new Class[] {}, new Object[] {});
    }

    /**
     * Calls the helper's no-argument static start; without that class nothing happens.
     */
    public static void createAdsFragment() {
        Class adsFragmentClass = getAdsFragmentClass();
        if (adsFragmentClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(adsFragmentClass, "start", new Class[] {}, new Object[] {});
    }

    /**
     * Takes no input: the reflected no-argument setGDPRString gets its data itself.
     */
    public static void setGDPRString() {
        Class privacyUtilsClass = getPrivacyUtilsClass();
        if (privacyUtilsClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(privacyUtilsClass, "setGDPRString", new Class[] {}, new Object[] {});
    }
}
