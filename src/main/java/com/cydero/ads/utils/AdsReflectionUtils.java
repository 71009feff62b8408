/*
 * Looks up classes by name and calls static methods through reflection, returning null or logging
 * at info level instead of throwing.
 */
package com.cydero.ads.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class AdsReflectionUtils {
    private static final String LOG_TAG = "ReflectionUtils";

    public static Class<?> getClassForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Returns null without logging, so callers must check for null before passing the
            // result to invokeStaticMethod.
            return null;
        }
    }

    public static void invokeStaticMethod(Class<?> methodClass, String methodName, Class<?>[] methodParams, Object[] methodArgs) {
        try {
            Method method = methodClass.getMethod(methodName, methodParams);
            // The receiver is null because the method is static; any failure, including a null
            // class, is logged and swallowed, and the return value is discarded.
            method.invoke(null, methodArgs);

        } catch (Exception e) {
            Log.i(LOG_TAG, "Failed to invoke " + methodName + " via reflection", e);
        }
    }
}
