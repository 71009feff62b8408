/*
 * Forwards ad calls from the host to Nimbus and Amazon mediator classes found by name at run time,
 * so the module works whether or not those classes are packaged. Each public method resolves its
 * target class through a lazy getter and returns early, with false or nothing, when the class is
 * absent. Otherwise it calls a static method of the same purpose through ReflectionUtils, passing
 * a Class array that fixes the exact parameter types and an Object array of autoboxed arguments.
 * The resolved classes and not-found flags are static state shared by all calls. No call order is
 * enforced here: init, layout, load and show are independent entry points.
 */
package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;

public class NimbusBridge {

    /**
     * Each mediator uses three statics: its fully qualified name, the Class once resolved, and a
     * flag recording a failed lookup so later calls skip the search.
     */
    private static final String NimbusMediatorClassName = "com.cydero.ads.networks.nimbus.NimbusMediator";
    private static Class<?> NimbusMediatorClass;
    private static boolean NimbusMediatorClassNotFound;

    private static final String NimbusBannerMediatorClassName = "com.cydero.ads.networks.nimbus.banner.NimbusBannerMediator";
    private static Class<?> NimbusBannerMediatorClass;
    private static boolean NimbusBannerMediatorClassNotFound;

    private static final String NimbusInterstitialMediatorClassName = "com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialMediator";
    private static Class<?> NimbusInterstitialMediatorClass;
    private static boolean NimbusInterstitialMediatorClassNotFound;

    private static final String NimbusRewardedMediatorClassName = "com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedMediator";
    private static Class<?> NimbusRewardedMediatorClass;
    private static boolean NimbusRewardedMediatorClassNotFound;

    private static final String AmazonNimbusMediatorClassName = "com.cydero.ads.networks.amazon.AmazonNimbusMediator";
    private static Class<?> AmazonNimbusMediatorClass;
    private static boolean AmazonNimbusMediatorClassNotFound;

    private static final String AmazonNimbusRewardedMediatorClassName = "com.cydero.ads.networks.amazon.rewarded.AmazonNimbusRewardedMediator";
    private static Class<?> AmazonNimbusRewardedMediatorClass;
    private static boolean AmazonNimbusRewardedMediatorClassNotFound;

    private static final String AmazonNimbusInterstitialMediatorClassName = "com.cydero.ads.networks.amazon.interstitial.AmazonNimbusInterstitialMediator";
    private static Class<?> AmazonNimbusInterstitialMediatorClass;
    private static boolean AmazonNimbusInterstitialMediatorClassNotFound;

    private static final String NimbusLoadFailedReasonDetail = "Cydero Nimbus SDK not present";

    /**
     * First call performs the lookup; a non-null result is cached, and a null result sets the
     * flag, so after either outcome the condition is false and the stored value is returned
     * directly.
     */
    private static Class<?> getNimbusMediatorClass() {
        if (NimbusMediatorClass == null && !NimbusMediatorClassNotFound) {
            NimbusMediatorClass = ReflectionUtils.getClassForName(NimbusMediatorClassName);
            NimbusMediatorClassNotFound = NimbusMediatorClass == null;
        }
        return NimbusMediatorClass;
    }

    /**
     * Same lazy lookup and caching as the general mediator, applied to the banner class.
     */
    private static Class<?> getNimbusBannerMediatorClass() {
        if (NimbusBannerMediatorClass == null && !NimbusBannerMediatorClassNotFound) {
            NimbusBannerMediatorClass = ReflectionUtils.getClassForName(NimbusBannerMediatorClassName);
            NimbusBannerMediatorClassNotFound = NimbusBannerMediatorClass == null;
        }
        return NimbusBannerMediatorClass;
    }

    /**
     * Same lazy lookup and caching pattern, for the interstitial class.
     */
    private static Class<?> getNimbusInterstitialMediatorClass() {
        if (NimbusInterstitialMediatorClass == null && !NimbusInterstitialMediatorClassNotFound) {
            NimbusInterstitialMediatorClass = ReflectionUtils.getClassForName(NimbusInterstitialMediatorClassName);
            NimbusInterstitialMediatorClassNotFound = NimbusInterstitialMediatorClass == null;
        }

        return NimbusInterstitialMediatorClass;
    }

    /**
     * Same lazy lookup and caching pattern, for the rewarded class.
     */
    private static Class<?> getNimbusRewardedMediatorClass() {
        if (NimbusRewardedMediatorClass == null && !NimbusRewardedMediatorClassNotFound) {
            NimbusRewardedMediatorClass = ReflectionUtils.getClassForName(NimbusRewardedMediatorClassName);
            NimbusRewardedMediatorClassNotFound = NimbusRewardedMediatorClass == null;
        }

        return NimbusRewardedMediatorClass;
    }

    /**
     * Same lazy lookup and caching pattern, for the Amazon mediator used by init and consent.
     */
    private static Class<?> getAmazonNimbusMediatorClass() {
        if (AmazonNimbusMediatorClass == null && !AmazonNimbusMediatorClassNotFound) {
            AmazonNimbusMediatorClass = ReflectionUtils.getClassForName(AmazonNimbusMediatorClassName);
            AmazonNimbusMediatorClassNotFound = AmazonNimbusMediatorClass == null;
        }

        return AmazonNimbusMediatorClass;
    }

    /**
     * Same lazy lookup and caching pattern, for the Amazon rewarded class.
     */
    private static Class<?> getAmazonNimbusRewardedMediatorClass() {
        if (AmazonNimbusRewardedMediatorClass == null && !AmazonNimbusRewardedMediatorClassNotFound) {
            AmazonNimbusRewardedMediatorClass = ReflectionUtils.getClassForName(AmazonNimbusRewardedMediatorClassName);
            AmazonNimbusRewardedMediatorClassNotFound = AmazonNimbusRewardedMediatorClass == null;
        }

        return AmazonNimbusRewardedMediatorClass;
    }

    /**
     * Same lazy lookup and caching pattern, for the Amazon interstitial class.
     */
    private static Class<?> getAmazonNimbusInterstitialMediatorClass() {
        if (AmazonNimbusInterstitialMediatorClass == null && !AmazonNimbusInterstitialMediatorClassNotFound) {
            AmazonNimbusInterstitialMediatorClass = ReflectionUtils.getClassForName(AmazonNimbusInterstitialMediatorClassName);
            AmazonNimbusInterstitialMediatorClassNotFound = AmazonNimbusInterstitialMediatorClass == null;
        }

        return AmazonNimbusInterstitialMediatorClass;
    }

    /**
     * Returns false only when the mediator class is absent; otherwise true, because the result of
     * the reflected init is never read. The boolean.class entry selects the primitive parameter,
     * while testMode itself travels boxed in the Object array.
     */
    public static boolean initNimbus(String publisherUrl, String publisherId, boolean testMode) {
        Class nimbusMediatorClass = getNimbusMediatorClass();
        if (nimbusMediatorClass == null)
            return false;

        ReflectionUtils.invokeStaticMethod(nimbusMediatorClass, "init", new Class[] {String.class, String.class, boolean.class}, new Object[] {publisherUrl, publisherId, testMode});

        return true;
    }

    /**
     * GDPR consent goes over as a boolean, unlike the data-sharing status below, which is a
     * String.
     */
    public static void setNimbusGdprConsent(boolean status) {
        Class nimbusMediatorClass = getNimbusMediatorClass();
        if (nimbusMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusMediatorClass, "setGdprConsent", new Class[] {boolean.class}, new Object[] {status});
    }

    /**
     * The status string is handed over as-is; any meaning or validation of its value belongs to
     * the mediator.
     */
    public static void setDataSharingConsentStatusNimbus(String status) {
        Class nimbusMediatorClass = getNimbusMediatorClass();
        if (nimbusMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusMediatorClass, "setDataSharingConsentStatus", new Class[] {String.class}, new Object[] {status});
    }

    /**
     * Sizes and anchors go on as primitive ints, in the order the mediator reads them (x, y,
     * width, height); no range check is made here.
     */
    public static void setBannerLayoutNimbus(int width, int height, int topAnchor, int leftAnchor) {
        Class nimbusBannerMediatorClass = getNimbusBannerMediatorClass();
        if (nimbusBannerMediatorClass == null)
            return;

        // Example: setBannerLayoutNimbus(320, 50, 10, 0) calls setBannerLayout(0, 10, 320, 50),
        // moving the two anchors in front of the size and swapping top and left.
        ReflectionUtils.invokeStaticMethod(nimbusBannerMediatorClass, "setBannerLayout", new Class[] { int.class, int.class, int.class, int.class }, new Object[] { leftAnchor, topAnchor, width, height });
    }

    /**
     * A true result only means the banner class resolved; whether a banner actually loads is not
     * reported back through this return value.
     */
    public static boolean loadBannerNimbus(String placementName) {
        Class nimbusBannerMediatorClass = getNimbusBannerMediatorClass();
        if (nimbusBannerMediatorClass == null)
            return false;

        ReflectionUtils.invokeStaticMethod(nimbusBannerMediatorClass, "loadBanner",
                                           new Class[] { String.class },
                                           new Object[] { placementName });

        return true;
    }

    /**
     * The duration float reaches the mediator unchanged; units and any clamping are decided there.
     */
    public static void fadeOutBannerNimbus(float duration) {
        Class nimbusBannerMediatorClass = getNimbusBannerMediatorClass();
        if (nimbusBannerMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusBannerMediatorClass, "fadeOutBanner", new Class[] { float.class }, new Object[] { duration });
    }

    /**
     * Mirrors fadeOutBannerNimbus, with the same unchanged float duration.
     */
    public static void fadeInBannerNimbus(float duration) {
        Class nimbusBannerMediatorClass = getNimbusBannerMediatorClass();
        if (nimbusBannerMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusBannerMediatorClass, "fadeInBanner", new Class[] { float.class }, new Object[] { duration });
    }

    public static void hideBannerNimbus() {
        Class nimbusBannerMediatorClass = getNimbusBannerMediatorClass();
        if (nimbusBannerMediatorClass == null)
            return;

        // Empty type and argument arrays select the no-argument overload of hideBanner.
        ReflectionUtils.invokeStaticMethod(nimbusBannerMediatorClass, "hideBanner", new Class[] {}, new Object[] {});
    }

    /**
     * Returns true whenever the interstitial class exists, regardless of load outcome. The timeout
     * here is a float, separate from the double passed by setNimbusInterstitialLoadTimeOut.
     */
    public static boolean loadInterstitialNimbus(String placementName, float timeOut) {
        Class nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();
        if (nimbusInterstitialMediatorClass == null)
            return false;

        ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass, "loadInterstitial",
                                           new Class[] { String.class, float.class },
                                           new Object[] { placementName, timeOut });

        return true;

    }

    public static void showInterstitialNimbus() {
        Class nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();
        if (nimbusInterstitialMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass, "showInterstitial", new Class[] {}, new Object[] {});
    }

    /**
     * A false result is ambiguous: either the interstitial class is missing or the mediator
     * reported no ad ready.
     */
    public static boolean isInterstitialAvailableNimbus() {
        Class nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();
        if (nimbusInterstitialMediatorClass == null)
            return false;

        return ReflectionUtils.invokeStaticMethodReturnBoolean(nimbusInterstitialMediatorClass, "isInterstitialAvailable", new Class[] {}, new Object[] {});
    }

    /**
     * Does nothing when the class is absent; no ready-check is made first, so calling it with
     * nothing shown is left to the mediator.
     */
    public static void dismissInterstitialNimbus() {
        Class nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();
        if (nimbusInterstitialMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass, "dismissInterstitial", new Class[] {}, new Object[] {});
    }

    /**
     * The delay is passed as a double, matching the mediator's double parameter type.
     */
    public static void setNimbusInterstitialCloseButtonDelay(double delay) {
        Class nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();
        if (nimbusInterstitialMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass, "setInterstitialCloseButtonDelay", new Class[] { double.class }, new Object[] { delay });
    }

    /**
     * Minimum and maximum go through in that order with no check that the minimum does not exceed
     * the maximum.
     */
    public static void setNimbusInterstitialVideoDuration(int minDuration, int maxDuration) {
        Class nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();
        if (nimbusInterstitialMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass, "setInterstitialVideoDuration", new Class[] { int.class, int.class }, new Object[] { minDuration, maxDuration });
    }

    public static void setNimbusInterstitialLoadTimeOut(double timeOut) {
        Class nimbusInterstitialMediatorClass = getNimbusInterstitialMediatorClass();
        if (nimbusInterstitialMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusInterstitialMediatorClass, "setInterstitialLoadTimeOut", new Class[] { double.class }, new Object[] { timeOut });
    }

    /**
     * Same contract as loadInterstitialNimbus: true means only that the rewarded class resolved.
     */
    public static boolean loadRewardedNimbus(String placementName, float timeOut) {
        Class nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();
        if (nimbusRewardedMediatorClass == null)
            return false;

        ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass, "loadRewarded",
                                           new Class[] { String.class, float.class },
                                           new Object[] { placementName, timeOut });

        return true;
    }

    public static void showRewardedNimbus() {
        Class nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();
        if (nimbusRewardedMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass, "showRewarded", new Class[] {}, new Object[] {});
    }

    /**
     * As with interstitials, false covers both a missing rewarded class and no rewarded ad being
     * available.
     */
    public static boolean isRewardedAvailableNimbus() {
        Class nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();
        if (nimbusRewardedMediatorClass == null)
            return false;

        return ReflectionUtils.invokeStaticMethodReturnBoolean(nimbusRewardedMediatorClass, "isRewardedAvailable", new Class[] {}, new Object[] {});
    }

    public static void dismissRewardedNimbus() {
        Class nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();
        if (nimbusRewardedMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass, "dismissRewarded", new Class[] {}, new Object[] {});
    }

    /**
     * The double delay is forwarded unchanged to the rewarded mediator.
     */
    public static void setNimbusRewardedCloseButtonDelay(double delay) {
        Class nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();
        if (nimbusRewardedMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass, "setRewardedCloseButtonDelay", new Class[] { double.class }, new Object[] { delay });
    }

    /**
     * Forwards the minimum and maximum unchecked, in the order given, as with the interstitial
     * version.
     */
    public static void setNimbusRewardedVideoDuration(int minDuration, int maxDuration) {
        Class nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();
        if (nimbusRewardedMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass, "setRewardedVideoDuration", new Class[] { int.class, int.class }, new Object[] { minDuration, maxDuration });
    }

    /**
     * This double timeout is separate from the float timeout given to loadRewardedNimbus.
     */
    public static void setNimbusRewardedLoadTimeOut(double timeOut) {
        Class nimbusRewardedMediatorClass = getNimbusRewardedMediatorClass();
        if (nimbusRewardedMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(nimbusRewardedMediatorClass, "setRewardedLoadTimeOut", new Class[] { double.class }, new Object[] { timeOut });
    }

    /**
     * The only method that just probes for a class; calling it also triggers and caches the Amazon
     * lookup for later calls.
     */
    public static boolean existsAmazonNimbusMediator() {
        Class amazonNimbusMediatorClass = getAmazonNimbusMediatorClass();
        return amazonNimbusMediatorClass != null;
    }

    public static void initAmazonNimbus(String appId, boolean testMode) {
        Class amazonNimbusMediatorClass = getAmazonNimbusMediatorClass();
        if (amazonNimbusMediatorClass == null)
            return;

        // The String and boolean types together select init(String, boolean); this returns
        // nothing, so callers cannot tell an absent class from a completed call.
        ReflectionUtils.invokeStaticMethod(amazonNimbusMediatorClass, "init", new Class[] {String.class, boolean.class}, new Object[] {appId, testMode});
    }

    public static void setDataSharingConsentStatusAmazonNimbus(String status) {
        Class amazonNimbusMediatorClass = getAmazonNimbusMediatorClass();
        if (amazonNimbusMediatorClass == null)
            return;

        ReflectionUtils.invokeStaticMethod(amazonNimbusMediatorClass, "setDataSharingConsentStatus", new Class[] {String.class}, new Object[] {status});
    }

    /**
     * Targets a different class than loadRewardedNimbus, with a three-argument signature of two
     * price-point strings and a float timeout; it returns true when that class resolves.
     */
    public static boolean loadRewardedAmazonNimbus(String apsPricePoint, String applovinPricePoint, float timeOut) {
        Class amazonNimbusRewardedMediatorClass = getAmazonNimbusRewardedMediatorClass();
        if (amazonNimbusRewardedMediatorClass == null)
            return false;

        ReflectionUtils.invokeStaticMethod(
            amazonNimbusRewardedMediatorClass, "loadRewarded",
            new Class[] { String.class, String.class, float.class },
            new Object[] { apsPricePoint, applovinPricePoint, timeOut }
        );

        return true;
    }

    /**
     * Interstitial counterpart of loadRewardedAmazonNimbus, with the same argument types and the
     * same meaning for the boolean result.
     */
    public static boolean loadInterstitialAmazonNimbus(String apsPricePoint, String applovinPricePoint, float timeOut) {
        Class amazonNimbusInterstitialMediatorClass = getAmazonNimbusInterstitialMediatorClass();
        if (amazonNimbusInterstitialMediatorClass == null)
            return false;

        ReflectionUtils.invokeStaticMethod(
            amazonNimbusInterstitialMediatorClass, "loadInterstitial",
            new Class[] { String.class, String.class, float.class },
            new Object[] { apsPricePoint, applovinPricePoint, timeOut }
        );

        return true;
    }
}
