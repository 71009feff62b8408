/*
 * Tracks whether the app is in the foreground by counting activities between onActivityStarted and
 * onActivityStopped, once initialize has registered it with the Application. A single instance is
 * shared. The counter is atomic, since isInForeground may be read from other threads while
 * callbacks arrive on the main thread. Only start and stop change state; the other callbacks are
 * empty.
 */
package com.cydero.unity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydero.ActivityManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the started activities of the app: it is in the foreground while at least one is started.
 */
public class UnityActivityManager implements ActivityManager {
    private static final UnityActivityManager instance = new UnityActivityManager();

    public static UnityActivityManager getInstance() {
        return instance;
    }

    /**
     * Switching activities starts the new one before stopping the old, so the count goes 1, 2, 1
     * and does not read 0 during the switch.
     */
    private final AtomicInteger startedActivities = new AtomicInteger();
    private Application application;

    private UnityActivityManager() {}

    /**
     * Registers for the application's activity callbacks; later calls with the same application
     * do nothing.
     */
    public synchronized void initialize(Application application) {
        // Compares references: a different Application instance registers again. Activities
        // already started before registration were not counted.
        if (this.application == application) {
            return;
        }
        application.registerActivityLifecycleCallbacks(this);
        this.application = application;
    }

    @Override
    public boolean isInForeground() {
        return startedActivities.get() > 0;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivities.incrementAndGet();
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities.decrementAndGet();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}
}
