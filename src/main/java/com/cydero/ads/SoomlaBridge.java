package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;

/**
 * The SoomlaBridge class is a bridge between the Unity layer and Soomla.
 * The Soomla helper is looked up by reflection, so the bridge does nothing when it is not present.
 */
public class SoomlaBridge {

    private static final String SoomlaHelperClassName = "com.cydero.ads.services.soomla.SoomlaHelper";

    private static Class<?> SoomlaHelperClass;
    private static boolean SoomlaHelperClassNotFound;
    
    /**
     * Looks the class up once and caches the outcome, whether found or not, so a missing helper is
     * not searched for again on every call.
     */
    private static Class<?> getSoomlaHelperClass() {
        if (SoomlaHelperClass == null && !SoomlaHelperClassNotFound) {
            SoomlaHelperClass = ReflectionUtils.getClassForName(SoomlaHelperClassName);
            // Remembering the miss keeps the null check above from retrying the lookup; without
            // this flag a null cache would look like "not tried yet".
            SoomlaHelperClassNotFound = (SoomlaHelperClass == null);
        }
        return SoomlaHelperClass;
    }

    // region Public methods

    public static boolean initSoomla(String gameId, String customParams) {
        Class<?> soomlaHelperClazz = getSoomlaHelperClass();
        if (soomlaHelperClazz == null) return false;

        ReflectionUtils.invokeStaticMethod(
                soomlaHelperClazz, "init",
                new Class[]{String.class, String.class},
                new Object[]{gameId, customParams});

        return true;
    }

    /**
     * Does nothing when the helper class is absent.
     */
    public static void setSoomlaUserId(String userId) {
        Class<?> soomlaHelperClazz = getSoomlaHelperClass();
        if (soomlaHelperClazz == null) return;

        ReflectionUtils.invokeStaticMethod(
                soomlaHelperClazz, "setUserId",
                new Class[]{String.class},
                new Object[]{userId});
    }

    // endregion
}
