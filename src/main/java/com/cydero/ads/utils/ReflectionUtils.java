/*
 * Reflection helpers that find classes and call static methods by name. Each failure caught as an
 * Exception is logged at info level and replaced by a fallback value: null, nothing, false, -1 or
 * an empty string.
 */
package com.cydero.ads.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectionUtils {
    private static final String LOG_TAG = "ReflectionUtils";

    public static Class<?> getClassForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Returns null when the class is absent, so callers must check for it.
            Log.i(LOG_TAG, "Failed to find '" + className + "' class.");
            return null;
        }
    }

    public static void invokeStaticMethod(Class<?> methodClass, String methodName, Class<?>[] methodParams, Object[] methodArgs) {
        try {
            Method method = methodClass.getMethod(methodName, methodParams);
            // The receiver is null because only static methods are called.
            method.invoke(null, methodArgs);

        } catch (Exception e) {
            Log.i(LOG_TAG, "Failed to invoke " + methodName + " via reflection", e);
        }
    }

    public static boolean invokeStaticMethodReturnBoolean(Class<?> methodClass, String methodName, Class<?>[] methodParams, Object[] methodArgs) {
        // Stays false when lookup or invocation fails, when the result is not a Boolean, or when
        // the method returns null, since the failed cast or unboxing is caught as well.
        boolean result = false;

        try {
            Method method = methodClass.getMethod(methodName, methodParams);
            result = (boolean)method.invoke(null, methodArgs);

        } catch (Exception e) {
            Log.i(LOG_TAG, "Failed to invoke " + methodName + " via reflection", e);
        }

        return result;
    }

    public static int invokeStaticMethodReturnInt(Class<?> methodClass, String methodName, Class<?>[] methodParams, Object[] methodArgs) {
        // The -1 fallback cannot be told apart from a method that really returns -1.
        int result = -1;

        try {
            Method method = methodClass.getMethod(methodName, methodParams);
            result = (int)method.invoke(null, methodArgs);

        } catch (Exception e) {
            Log.i(LOG_TAG, "Failed to invoke " + methodName + " via reflection", e);
        }

        return result;
    }

    public static String invokeStaticMethodReturnString(Class<?> methodClass, String methodName, Class<?>[] methodParams, Object[] methodArgs) {
        // The empty string applies only to failures; a method that returns null yields null.
        String result = "";

        try {
            Method method = methodClass.getMethod(methodName, methodParams);
            result = (String)method.invoke(null, methodArgs);

        } catch (Exception e) {
            Log.i(LOG_TAG, "Failed to invoke " + methodName + " via reflection", e);
        }

        return result;
    }
}
