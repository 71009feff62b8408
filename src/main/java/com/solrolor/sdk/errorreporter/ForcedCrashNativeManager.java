/*
 * Logs a debug line with the ForcedCrashManager tag, then throws an unchecked exception that
 * nothing here catches, so the caller receives it.
 */
package com.solrolor.sdk.errorreporter;

import android.util.Log;

public class ForcedCrashNativeManager {

    private static final String TAG = "ForcedCrashManager";

    public static void TriggerRuntimeException() {
        Log.d(TAG, "ForcedCrashNativeManager.TriggerRuntimeException");
        throw new RuntimeException();
    }

    public static void TriggerOutOfRangeException() {
        Log.d(TAG, "ForcedCrashNativeManager.TriggerAndroidOutOfRangeException");
        throw new IndexOutOfBoundsException();
    }

}
