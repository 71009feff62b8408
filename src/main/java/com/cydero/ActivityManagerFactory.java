/*
 * Holds one shared ActivityManager in a static field; isInForeground reports false until one is
 * set, and otherwise delegates to it.
 */
package com.cydero;

public class ActivityManagerFactory {

    private static ActivityManager am;

    public static void setActivityManager(ActivityManager activityManager) {
        ActivityManagerFactory.am = activityManager;
    }

    public static ActivityManager getActivityManagerInstance() {
        return ActivityManagerFactory.am;
    }

    public static boolean isInForeground() {
        if (am == null)
            return false;

        return am.isInForeground();
    }
}
