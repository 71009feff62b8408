/*
 * Forwards Tapjoy setup, privacy settings, user id and offerwall calls from the Unity layer to two
 * mediator classes that are reached only by reflection. Setup and privacy calls go to one mediator
 * class and offerwall calls go to another, and each class is found lazily through its own getter,
 * which caches the result. When a class is absent, void methods return silently and boolean
 * methods return false. Callers can therefore tell a missing class from an issued call, but not
 * whether the invoked method succeeded.
 */
package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;

/**
 * The TapjoyBridge class is a bridge between the Unity layer and Tapjoy.
 * The Tapjoy mediators are looked up by reflection, so the bridge does nothing when they are not present.
 */
public class TapjoyBridge {

    private static final String TapjoyMediatorClassName = "com.cydero.ads.networks.tapjoy.TapjoyMediator";
    private static Class<?> TapjoyMediatorClass;
    /**
     * Set once a lookup returns null, so a missing class is searched for only once and never
     * retried for the life of the process.
     */
    private static boolean TapjoyMediatorClassNotFound;

    private static final String TapjoyOfferwallMediatorClassName = "com.cydero.ads.networks.tapjoy.offerwall.OfferwallTapjoyMediator";
    private static Class<?> TapjoyOfferwallMediatorClass;
    /**
     * This cache is separate from the core mediator's, so the offerwall mediator can be absent
     * while the core mediator is present.
     */
    private static boolean TapjoyOfferwallMediatorClassNotFound;

    private static final String TapjoyLoadFailedReasonDetail = "Example Tapjoy SDK not present";

    private static Class<?> getTapjoyMediatorClass() {
        // Both checks are needed, because the null check alone would repeat the class lookup on
        // every call whenever the class is missing.
        if (TapjoyMediatorClass == null && !TapjoyMediatorClassNotFound) {
            TapjoyMediatorClass = ReflectionUtils.getClassForName(TapjoyMediatorClassName);
            TapjoyMediatorClassNotFound = (TapjoyMediatorClass == null);
        }
        return TapjoyMediatorClass;
    }

    private static Class<?> getTapjoyOfferwallMediatorClass() {
        if (TapjoyOfferwallMediatorClass == null && !TapjoyOfferwallMediatorClassNotFound) {
            TapjoyOfferwallMediatorClass = ReflectionUtils.getClassForName(TapjoyOfferwallMediatorClassName);
            TapjoyOfferwallMediatorClassNotFound = (TapjoyOfferwallMediatorClass == null);
        }
        return TapjoyOfferwallMediatorClass;
    }

    // region Public methods

    public static boolean initTapjoy(String sdkKey, String customUrl, String customParams) {
        Class<?> tapjoyMediatorClazz = getTapjoyMediatorClass();
        // Returns false without invoking anything when the mediator class is absent, so true only
        // means that the init call was issued.
        if (tapjoyMediatorClazz == null) return false;

        // The Class array is the signature handed to ReflectionUtils, so it must list the three
        // Strings in the same order as the mediator's declared parameters.
        ReflectionUtils.invokeStaticMethod(
                tapjoyMediatorClazz, "init",
                new Class[]{String.class, String.class, String.class},
                new Object[]{sdkKey, customUrl, customParams});

        return true;
    }

    public static void setDataSharingConsentStatusTapjoy(String policyRegulation) {
        Class<?> tapjoyMediatorClazz = getTapjoyMediatorClass();
        if (tapjoyMediatorClazz == null) return;

        ReflectionUtils.invokeStaticMethod(
                tapjoyMediatorClazz, "setDataSharingConsentStatus",
                new Class[]{String.class},
                new Object[]{policyRegulation});
    }

    public static void setGdprConsentStatusTapjoy(boolean hasGDPRConsent) {
        Class<?> tapjoyMediatorClazz = getTapjoyMediatorClass();
        if (tapjoyMediatorClazz == null) return;

        // boolean.class is the primitive type, so the target method must declare a primitive
        // boolean parameter, not Boolean.
        ReflectionUtils.invokeStaticMethod(
                tapjoyMediatorClazz, "setGdprConsentStatus",
                new Class[]{boolean.class},
                new Object[]{hasGDPRConsent});
    }

    public static void setIsAgeRestrictedTapjoy(boolean isAgeRestricted) {
        Class<?> tapjoyMediatorClazz = getTapjoyMediatorClass();
        if (tapjoyMediatorClazz == null) return;

        ReflectionUtils.invokeStaticMethod(
                tapjoyMediatorClazz, "setIsAgeRestricted",
                new Class[]{boolean.class},
                new Object[]{isAgeRestricted});
    }

    public static void setUserIdTapjoy(String userId) {
        Class<?> tapjoyMediatorClazz = getTapjoyMediatorClass();
        if (tapjoyMediatorClazz == null) return;

        ReflectionUtils.invokeStaticMethod(
                tapjoyMediatorClazz, "setUserId",
                new Class[]{String.class},
                new Object[]{userId});
    }

    public static boolean loadOfferWall(String placementId) {
        // This looks up the offerwall mediator, so it can return false even after initTapjoy
        // returned true, when only the core mediator class is present.
        Class<?> tapjoyOfferwallMediatorClazz = getTapjoyOfferwallMediatorClass();
        if (tapjoyOfferwallMediatorClazz == null) return false;

        ReflectionUtils.invokeStaticMethod(
                tapjoyOfferwallMediatorClazz, "loadOfferWall",
                new Class[]{String.class},
                new Object[]{placementId});

        return true;
    }

    public static boolean isOfferwallAvailable() {
        Class<?> tapjoyOfferwallMediatorClazz = getTapjoyOfferwallMediatorClass();
        if (tapjoyOfferwallMediatorClazz == null) return false;

        // Empty type and argument arrays select the no-argument method, and the answer comes from
        // invokeStaticMethodReturnBoolean.
        return ReflectionUtils.invokeStaticMethodReturnBoolean(
                tapjoyOfferwallMediatorClazz, "isOfferwallAvailable",
                new Class[]{},
                new Object[]{});
    }


    public static void showOfferWall() {
        Class<?> tapjoyOfferwallMediatorClazz = getTapjoyOfferwallMediatorClass();
        if (tapjoyOfferwallMediatorClazz == null) return;

        ReflectionUtils.invokeStaticMethod(
                tapjoyOfferwallMediatorClazz, "showOfferWall",
                new Class[]{},
                new Object[]{});
    }

    // endregion
}
