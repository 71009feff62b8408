package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;

/**
 * The UnityAdsNimbusBridge class is a bridge between the Unity layer and UnityAdsNimbus.
 * The mediator is looked up by reflection, so the bridge does nothing when it is not present.
 */
public class UnityAdsNimbusBridge {

    private static final String UnityAdsNimbusMediatorClassName = "com.cydero.ads.networks.unityads.UnityAdsNimbusMediator";

    private static Class<?> UnityAdsNimbusMediatorClass;
    private static boolean UnityAdsNimbusMediatorClassNotFound;

    /**
     * Caches the class or a remembered miss, so the reflective lookup runs at most once while it
     * keeps failing.
     */
    private static Class<?> getUnityAdsNimbusMediatorClass() {
        if (UnityAdsNimbusMediatorClass == null && !UnityAdsNimbusMediatorClassNotFound) {
            UnityAdsNimbusMediatorClass = ReflectionUtils.getClassForName(UnityAdsNimbusMediatorClassName);
            UnityAdsNimbusMediatorClassNotFound = (UnityAdsNimbusMediatorClass == null);
        }
        return UnityAdsNimbusMediatorClass;
    }

    
    // region Public methods

    public static void initUnityAdsNimbus(String appId) {
        Class<?> unityAdsNimbusMediatorClazz = getUnityAdsNimbusMediatorClass();
        if (unityAdsNimbusMediatorClazz == null) return;

        ReflectionUtils.invokeStaticMethod(
                unityAdsNimbusMediatorClazz, "init",
                new Class[]{String.class},
                new Object[]{appId});
    }
    
    // endregion
}
