/*
 * Forwards calls to mediator classes that may be absent at runtime, finding each one by name
 * through ReflectionUtils and invoking its static methods. Each of the eight mediator classes has
 * a name constant, a cached Class and a not-found flag, all read through a private getter that
 * resolves the class on first use. Every public method gets its class from that getter. If the
 * class is absent, the method returns without calling out, giving false, "UNKNOWN" or an empty
 * string where a value is expected. All state is static, so no instance is needed.
 */
package com.solrolor.sdk.ads.max;

import com.cydero.ads.utils.ReflectionUtils;

public class MaxBridge {

    private static final String AmazonLoadFailedReasonDetail = "Vendor Amazon SDK not present";

    private static final String AmazonMaxMediatorClassName = "com.cydero.ads.networks.amazon.AmazonMaxMediator";
    /**
     * This class and its not-found flag are written only by getAmazonMaxMediatorClass. After one
     * lookup, at most one of them is set, and neither changes again.
     */
    private static Class<?> AmazonMaxMediatorClass;
    private static boolean AmazonMaxMediatorClassNotFound;

    private static final String AmazonMaxBannerMediatorClassName = "com.cydero.ads.networks.amazon.banner.AmazonMaxBannerMediator";
    /**
     * The banner mediator has the same class-and-flag pair and is used only by the banner methods
     * below.
     */
    private static Class<?> AmazonMaxBannerMediatorClass;
    private static boolean AmazonMaxBannerMediatorClassNotFound;

    private static final String AmazonMaxInterstitialMediatorClassName = "com.cydero.ads.networks.amazon.interstitial.AmazonMaxInterstitialMediator";
    /**
     * The interstitial mediator is resolved separately, so it can be missing while the banner
     * mediator is present.
     */
    private static Class<?> AmazonMaxInterstitialMediatorClass;
    private static boolean AmazonMaxInterstitialMediatorClassNotFound;

    private static final String AmazonMaxRewardedMediatorClassName = "com.cydero.ads.networks.amazon.rewarded.AmazonMaxRewardedMediator";
    private static Class<?> AmazonMaxRewardedMediatorClass;
    private static boolean AmazonMaxRewardedMediatorClassNotFound;

    private static final String MaxLoadFailedReasonDetail = "Vendor Max SDK not present";

    private static final String MaxMediatorClassName = "com.cydero.ads.networks.max.MaxMediator";
    /**
     * The second group's pairs follow the same pattern, each owned by its own getter below.
     */
    private static Class<?> MaxMediatorClass;
    private static boolean MaxMediatorClassNotFound;

    private static final String MaxBannerMediatorClassName = "com.cydero.ads.networks.max.banner.BannerMaxMediator";
    private static Class<?> MaxBannerMediatorClass;
    private static boolean MaxBannerMediatorClassNotFound;

    private static final String MaxInterstitialMediatorClassName = "com.cydero.ads.networks.max.interstitial.InterstitialMaxMediator";
    private static Class<?> MaxInterstitialMediatorClass;
    private static boolean MaxInterstitialMediatorClassNotFound;

    private static final String MaxRewardedMediatorClassName = "com.cydero.ads.networks.max.rewardedvideo.RewardedVideoMaxMediator";
    private static Class<?> MaxRewardedMediatorClass;
    private static boolean MaxRewardedMediatorClassNotFound;

    /**
     * The lookup is lazy. The first call resolves the name, and a null result sets the flag so
     * later calls return null without looking again. Example: if the class is missing, the first
     * call looks it up, sets the flag to true and returns null; the second call skips the lookup
     * and returns null.
     */
    private static Class<?> getAmazonMaxMediatorClass() {
        if (AmazonMaxMediatorClass == null && !AmazonMaxMediatorClassNotFound) {
            AmazonMaxMediatorClass = ReflectionUtils.getClassForName(AmazonMaxMediatorClassName);
            AmazonMaxMediatorClassNotFound = AmazonMaxMediatorClass == null;
        }

        return AmazonMaxMediatorClass;
    }

    /**
     * This is the same cached lookup for the banner name; since the flag is never cleared, a
     * failed lookup is never retried.
     */
    private static Class<?> getAmazonMaxBannerMediatorClass() {
        if (AmazonMaxBannerMediatorClass == null && !AmazonMaxBannerMediatorClassNotFound) {
            AmazonMaxBannerMediatorClass = ReflectionUtils.getClassForName(AmazonMaxBannerMediatorClassName);
            AmazonMaxBannerMediatorClassNotFound = AmazonMaxBannerMediatorClass == null;
        }

        return AmazonMaxBannerMediatorClass;
    }

    private static Class<?> getAmazonMaxInterstitialMediatorClass() {
        if (AmazonMaxInterstitialMediatorClass == null && !AmazonMaxInterstitialMediatorClassNotFound) {
            AmazonMaxInterstitialMediatorClass = ReflectionUtils.getClassForName(AmazonMaxInterstitialMediatorClassName);
            AmazonMaxInterstitialMediatorClassNotFound = AmazonMaxInterstitialMediatorClass == null;
        }

        return AmazonMaxInterstitialMediatorClass;
    }

    private static Class<?> getAmazonMaxRewardedMediatorClass() {
        if (AmazonMaxRewardedMediatorClass == null && !AmazonMaxRewardedMediatorClassNotFound) {
            AmazonMaxRewardedMediatorClass = ReflectionUtils.getClassForName(AmazonMaxRewardedMediatorClassName);
            AmazonMaxRewardedMediatorClassNotFound = AmazonMaxRewardedMediatorClass == null;
        }

        return AmazonMaxRewardedMediatorClass;
    }

    /**
     * Resolves the base mediator of the second group, which backs the init, consent, country and
     * debugger calls below.
     */
    private static Class<?> getMaxMediatorClass() {
        if (MaxMediatorClass == null && !MaxMediatorClassNotFound) {
            MaxMediatorClass = ReflectionUtils.getClassForName(MaxMediatorClassName);
            MaxMediatorClassNotFound = MaxMediatorClass == null;
        }

        return MaxMediatorClass;
    }

    private static Class<?> getMaxBannerMediatorClass() {
        if (MaxBannerMediatorClass == null && !MaxBannerMediatorClassNotFound) {
            MaxBannerMediatorClass = ReflectionUtils.getClassForName(MaxBannerMediatorClassName);
            MaxBannerMediatorClassNotFound = MaxBannerMediatorClass == null;
        }

        return MaxBannerMediatorClass;
    }

    private static Class<?> getMaxInterstitialMediatorClass() {
        if (MaxInterstitialMediatorClass == null && !MaxInterstitialMediatorClassNotFound) {
            MaxInterstitialMediatorClass = ReflectionUtils.getClassForName(MaxInterstitialMediatorClassName);
            MaxInterstitialMediatorClassNotFound = MaxInterstitialMediatorClass == null;
        }

        return MaxInterstitialMediatorClass;
    }

    private static Class<?> getMaxRewardedMediatorClass() {
        if (MaxRewardedMediatorClass == null && !MaxRewardedMediatorClassNotFound) {
            MaxRewardedMediatorClass = ReflectionUtils.getClassForName(MaxRewardedMediatorClassName);
            MaxRewardedMediatorClassNotFound = MaxRewardedMediatorClass == null;
        }

        return MaxRewardedMediatorClass;
    }

    // Amazon Method(s)

    public static boolean existsAmazonMaxMediator() {
        // Calling this also performs the first lookup, so it caches the result that initAmazonMax
        // and setDataSharingConsentStatusAmazonMax reuse.
        return getAmazonMaxMediatorClass() != null;
    }

    public static void initAmazonMax(String appId, boolean isTestEnabled) {
        Class<?> amazonMaxMediatorClass = getAmazonMaxMediatorClass();
        if (amazonMaxMediatorClass == null)
            return;

        // The signature is (String, boolean). Boolean.TYPE names primitive boolean, and the boxed
        // isTestEnabled in the argument array supplies it.
        ReflectionUtils.invokeStaticMethod(
                amazonMaxMediatorClass,
                "init",
                new Class[]{String.class, Boolean.TYPE},
                new Object[]{appId, isTestEnabled}
        );
    }

    public static void setDataSharingConsentStatusAmazonMax(String dataSharingConsentStatus) {
        Class<?> amazonMaxMediatorClass = getAmazonMaxMediatorClass();
        if (amazonMaxMediatorClass == null)
            return;
        // The consent status is passed through as a String, whereas setDataSharingConsentStatusMax
        // takes a boolean.
        ReflectionUtils.invokeStaticMethod(
                amazonMaxMediatorClass,
                "setDataSharingConsentStatus",
                new Class[]{String.class},
                new Object[]{dataSharingConsentStatus}
        );
    }

    public static void setBannerLayoutAmazonMax(int x, int y, int width, int height, int adViewWidth, int adViewHeight) {
        Class<?> amazonMaxBannerMediatorClass = getAmazonMaxBannerMediatorClass();
        if (amazonMaxBannerMediatorClass == null)
            return;
        // There are six int parameters in the order x, y, width, height, adViewWidth,
        // adViewHeight. Each Integer.TYPE entry must stay aligned with its value in the argument
        // array.
        ReflectionUtils.invokeStaticMethod(
                amazonMaxBannerMediatorClass,
                "setBannerLayout",
                new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE },
                new Object[] { x, y, width, height, adViewWidth, adViewHeight }
        );
    }

    public static boolean loadBannerAmazonMax(String adUnitId, String slotId, boolean showAutomatically) {
        Class<?> amazonMaxBannerMediatorClass = getAmazonMaxBannerMediatorClass();
        if (amazonMaxBannerMediatorClass == null)
            return false;

        ReflectionUtils.invokeStaticMethod(
                amazonMaxBannerMediatorClass,
                "loadBanner",
                new Class[]{String.class, String.class, Boolean.TYPE},
                new Object[]{adUnitId, slotId, showAutomatically});

        // true means only that the banner class was found and the call was made; loadBanner's own
        // outcome is not read. false means the class is absent.
        return true;
    }

    public static void hideBannerAmazonMax() {
        Class<?> amazonMaxBannerMediatorClass = getAmazonMaxBannerMediatorClass();
        if (amazonMaxBannerMediatorClass == null)
            return;
        // Empty Class and Object arrays select a hideBanner that takes no arguments.
        ReflectionUtils.invokeStaticMethod(
                amazonMaxBannerMediatorClass,
                "hideBanner",
                new Class[]{},
                new Object[]{}
        );
    }

    public static boolean loadInterstitialAmazonMax(String adUnitId, String slotId) {
        Class<?> amazonMaxInterstitialMediatorClass = getAmazonMaxInterstitialMediatorClass();
        if (amazonMaxInterstitialMediatorClass == null)
            return false;

        // The interstitial and rewarded loads use different mediator classes, so one can return
        // true while the other returns false.
        ReflectionUtils.invokeStaticMethod(
                amazonMaxInterstitialMediatorClass,
                "loadInterstitial",
                new Class[]{String.class, String.class},
                new Object[]{adUnitId, slotId});

        return true;
    }

    public static boolean loadRewardedAmazonMax(String adUnitId, String slotId) {
        Class<?> amazonMaxRewardedMediatorClass = getAmazonMaxRewardedMediatorClass();
        if (amazonMaxRewardedMediatorClass == null)
            return false;

        ReflectionUtils.invokeStaticMethod(
                amazonMaxRewardedMediatorClass,
                "loadRewarded",
                new Class[]{String.class, String.class},
                new Object[]{adUnitId, slotId});

        return true;
    }

    // Max Method(s)

    public static boolean initMax(String userInfo, boolean initSdkInDebugMode, String jsonAdUnit, String jsonKeywords, String sdkKey) {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null)
            return false;

        // Five arguments are passed in declaration order, with the JSON values still as raw
        // strings. The true returned below reflects only that the class exists.
        ReflectionUtils.invokeStaticMethod(
                maxMediatorClass,
                "init",
                new Class[]{String.class, Boolean.TYPE, String.class, String.class, String.class},
                new Object[]{userInfo, initSdkInDebugMode, jsonAdUnit, jsonKeywords, sdkKey}
        );

        return true;
    }

    public static void setUserInfoMax(String userId) {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null)
            return;
        // userId becomes the single String argument of setUserInfo.
        ReflectionUtils.invokeStaticMethod(
                maxMediatorClass,
                "setUserInfo",
                new Class[]{String.class},
                new Object[]{userId}
        );
    }

    public static void grantGdprConsentMax() {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null)
            return;
        // Granting and revoking are both calls without arguments on the same base mediator class.
        ReflectionUtils.invokeStaticMethod(
                maxMediatorClass,
                "grantGdprConsent",
                new Class[]{},
                new Object[]{}
        );
    }

    public static void revokeGdprConsentMax() {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null)
            return;
        ReflectionUtils.invokeStaticMethod(
                maxMediatorClass,
                "revokeGdprConsent",
                new Class[]{},
                new Object[]{}
        );
    }

    public static String getGdprConsentStatusMax() {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        // If the class is absent, "UNKNOWN" is returned; otherwise the String from
        // getGdprConsentStatus is returned through invokeStaticMethodReturnString.
        if (maxMediatorClass == null)
            return "UNKNOWN";
        return ReflectionUtils.invokeStaticMethodReturnString(
                maxMediatorClass,
                "getGdprConsentStatus",
                new Class[]{},
                new Object[]{}
        );
    }

    public static void setDataSharingConsentStatusMax(boolean hasGivenConsent) {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null)
            return;
        // The boolean is passed as primitive boolean through Boolean.TYPE.
        ReflectionUtils.invokeStaticMethod(
                maxMediatorClass,
                "setDataSharingConsentStatus",
                new Class[]{Boolean.TYPE},
                new Object[]{hasGivenConsent}
        );
    }

    public static String getCountry() {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        // If the class is absent, an empty string is returned without calling out.
        if (maxMediatorClass == null)
            return "";
        return ReflectionUtils.invokeStaticMethodReturnString(
                maxMediatorClass,
                "getCountry",
                new Class[]{},
                new Object[]{}
        );
    }

    public static void showMaxMediationDebugger() {
        Class<?> maxMediatorClass = getMaxMediatorClass();
        if (maxMediatorClass == null)
            return;
        // The debugger is opened only when the base mediator class was found; otherwise the call
        // does nothing.
        ReflectionUtils.invokeStaticMethod(
                maxMediatorClass,
                "showMaxMediationDebugger",
                new Class[]{},
                new Object[]{}
        );
    }

    public static void setBannerLayoutMax(int x, int y, int width, int height) {
        Class<?> maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null)
            return;
        // This takes four ints, while the other banner layout takes six; the two mediator classes
        // expose different setBannerLayout signatures.
        ReflectionUtils.invokeStaticMethod(
                maxBannerMediatorClass,
                "setBannerLayout",
                new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE},
                new Object[]{x, y, width, height}
        );
    }

    public static void setBannerPlacementMax(String placement) {
        Class<?> maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null)
            return;
        // The placement string goes to the banner mediator's setBannerPlacement unchanged.
        ReflectionUtils.invokeStaticMethod(
                maxBannerMediatorClass,
                "setBannerPlacement",
                new Class[]{String.class},
                new Object[]{placement}
        );
    }

    public static boolean loadBannerMax(String adUnitId, boolean showAutomatically) {
        Class<?> maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null)
            return false;
        ReflectionUtils.invokeStaticMethod(
                maxBannerMediatorClass,
                "loadBanner",
                new Class[]{String.class, Boolean.TYPE},
                new Object[]{adUnitId, showAutomatically}
        );
        // As with the other loads, true reports only that the class was found.
        return true;
    }

    public static boolean showBannerMax() {
        Class<?> maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null)
            return false;
        ReflectionUtils.invokeStaticMethod(
                maxBannerMediatorClass,
                "showBanner",
                new Class[]{},
                new Object[]{}
        );
        // showBannerMax reports the class's presence as a boolean, while hideBannerMax below
        // returns nothing.
        return true;
    }

    public static void hideBannerMax() {
        Class<?> maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null)
            return;
        ReflectionUtils.invokeStaticMethod(
                maxBannerMediatorClass,
                "hideBanner",
                new Class[]{},
                new Object[]{}
        );
    }

    public static boolean isBannerAvailableMax() {
        Class<?> maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null)
            return false;
        // false is returned both when the class is absent and when the mediator reports no banner,
        // so callers cannot tell the two apart.
        return ReflectionUtils.invokeStaticMethodReturnBoolean(
                maxBannerMediatorClass,
                "isBannerAvailable",
                new Class[]{},
                new Object[]{}
        );
    }

    public static void fadeOutBannerMax(float duration) {
        Class<?> maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null)
            return;
        // The duration is a float, so the signature uses Float.TYPE, and the boxed float fills it.
        ReflectionUtils.invokeStaticMethod(
                maxBannerMediatorClass,
                "fadeOutBanner",
                new Class[]{Float.TYPE},
                new Object[]{duration}
        );
    }

    public static void fadeInBannerMax(float duration) {
        Class<?> maxBannerMediatorClass = getMaxBannerMediatorClass();
        if (maxBannerMediatorClass == null)
            return;
        // This mirrors fadeOutBannerMax with the same float signature.
        ReflectionUtils.invokeStaticMethod(
                maxBannerMediatorClass,
                "fadeInBanner",
                new Class[]{Float.TYPE},
                new Object[]{duration}
        );
    }

    public static boolean loadInterstitialMax(String adUnitId) {
        Class<?> maxInterstitialMediatorClass = getMaxInterstitialMediatorClass();
        if (maxInterstitialMediatorClass == null)
            return false;
        // The ad unit id is the only argument; the interstitial mediator keeps nothing else from
        // this call.
        ReflectionUtils.invokeStaticMethod(
                maxInterstitialMediatorClass,
                "loadInterstitial",
                new Class[]{String.class},
                new Object[]{adUnitId}
        );
        return true;
    }

    public static boolean isInterstitialAvailableMax(String adUnitId) {
        Class<?> maxInterstitialMediatorClass = getMaxInterstitialMediatorClass();
        if (maxInterstitialMediatorClass == null)
            return false;
        // A missing class and an unavailable ad both yield false.
        return ReflectionUtils.invokeStaticMethodReturnBoolean(
                maxInterstitialMediatorClass,
                "isInterstitialAvailable",
                new Class[]{String.class},
                new Object[]{adUnitId}
        );
    }

    public static void showInterstitialMax(String adUnitId, String placement) {
        Class<?> maxInterstitialMediatorClass = getMaxInterstitialMediatorClass();
        if (maxInterstitialMediatorClass == null)
            return;
        // The arguments are passed in the order adUnitId, placement.
        ReflectionUtils.invokeStaticMethod(
                maxInterstitialMediatorClass,
                "showInterstitial",
                new Class[]{String.class, String.class},
                new Object[]{adUnitId, placement}
        );
    }

    public static boolean loadRewardedMax(String adUnitId) {
        Class<?> maxRewardedMediatorClass = getMaxRewardedMediatorClass();
        if (maxRewardedMediatorClass == null)
            return false;
        // This takes a single String argument, like loadInterstitialMax, but on the rewarded
        // mediator class.
        ReflectionUtils.invokeStaticMethod(
                maxRewardedMediatorClass,
                "loadRewarded",
                new Class[]{String.class},
                new Object[]{adUnitId}
        );
        return true;
    }

    public static boolean isRewardedAvailableMax(String adUnitId) {
        Class<?> maxRewardedMediatorClass = getMaxRewardedMediatorClass();
        if (maxRewardedMediatorClass == null)
            return false;
        // A missing class and an unavailable rewarded ad both yield false.
        return ReflectionUtils.invokeStaticMethodReturnBoolean(
                maxRewardedMediatorClass,
                "isRewardedAvailable",
                new Class[]{String.class},
                new Object[]{adUnitId}
        );
    }

    public static void showRewardedMax(String adUnitId, String placement, String userId) {
        Class<?> maxRewardedMediatorClass = getMaxRewardedMediatorClass();
        if (maxRewardedMediatorClass == null)
            return;
        // Three Strings are passed in the order adUnitId, placement, userId to match the three
        // String.class entries.
        ReflectionUtils.invokeStaticMethod(
                maxRewardedMediatorClass,
                "showRewarded",
                new Class[]{String.class, String.class, String.class},
                new Object[]{adUnitId, placement, userId}
        );
    }
}
