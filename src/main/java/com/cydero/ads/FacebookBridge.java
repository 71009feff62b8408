/*
 * Forwards the data-sharing consent flag to a wrapper class found by name at run time, doing
 * nothing when that class is not packaged. The class is looked up on first use and the outcome is
 * cached, so a missing class costs one lookup.
 */
package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;

public class FacebookBridge {

    private static final String FacebookWrapperClassName = "com.cydero.ads.networks.facebook.FacebookWrapper";
    private static Class<?> FacebookWrapperClass;
    private static boolean FacebookWrapperClassNotFound;

    /**
     * A found class is cached, and a null result sets the flag, so neither case repeats the name
     * lookup.
     */
    private static Class<?> getFacebookWrapperClass() {
        if (FacebookWrapperClass == null && !FacebookWrapperClassNotFound) {
            FacebookWrapperClass = ReflectionUtils.getClassForName(FacebookWrapperClassName);
            FacebookWrapperClassNotFound = FacebookWrapperClass == null;
        }
        return FacebookWrapperClass;
    }

    public static void setFacebookDataSharingConsentStatus(boolean status) {
        Class facebookWrapperClass = getFacebookWrapperClass();
        if (facebookWrapperClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(facebookWrapperClass, "setDataSharingConsentStatus", new Class[] {boolean.class}, new Object[] {status});
    }

}
