/*
 * Starts a mediator class, found by name at run time, with an app id, and silently does nothing
 * when the class is absent. The lookup runs once: a found class is kept, and a failed one is
 * remembered through the not-found flag.
 */
package com.cydero.ads;

import com.cydero.ads.utils.ReflectionUtils;

public class LiftoffNimbusBridge {

    private static final String LiftoffNimbusMediatorClassName = "com.cydero.ads.networks.liftoff.LiftoffNimbusMediator";
    private static Class<?> LiftoffNimbusMediatorClass;
    private static boolean LiftoffNimbusMediatorClassNotFound;

    private static final String NimbusLoadFailedReasonDetail = "Cydero Nimbus SDK not present";

    private static Class<?> getLiftoffNimbusMediatorClass() {
        if (LiftoffNimbusMediatorClass == null && !LiftoffNimbusMediatorClassNotFound) {
            LiftoffNimbusMediatorClass = ReflectionUtils.getClassForName(LiftoffNimbusMediatorClassName);
            LiftoffNimbusMediatorClassNotFound = LiftoffNimbusMediatorClass == null;
        }
        return LiftoffNimbusMediatorClass;
    }

    public static void initLiftoffNimbus(String appId) {
        Class liftoffNimbusMediatorClass = getLiftoffNimbusMediatorClass();
        if (liftoffNimbusMediatorClass == null)
            return;

        // The String.class entry picks the one-argument String init; appId goes through unchanged,
        // null included.
        ReflectionUtils.invokeStaticMethod(liftoffNimbusMediatorClass, "init", new Class[] {String.class}, new Object[] {appId});
    }

}
