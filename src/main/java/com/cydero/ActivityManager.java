/*
 * Declares the lifecycle callbacks an activity tracker needs, plus a foreground query.
 */
package com.cydero;

import android.app.Application;

public interface ActivityManager extends Application.ActivityLifecycleCallbacks {
    boolean isInForeground();
}
