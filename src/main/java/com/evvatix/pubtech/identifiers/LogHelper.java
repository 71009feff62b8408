/*
 * Logs under one shared tag, writing debug lines only when the constructor's flag is true.
 */
package com.evvatix.pubtech.identifiers;

import android.util.Log;

/**
 * Helper class for logging
 */
public class LogHelper {

    final Boolean isDebug;

    public LogHelper(Boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void logDebug(String message) {
        // A null flag throws NullPointerException here when it is unboxed.
        if (isDebug)
            Log.d("PubTech.Identifiers", message);
    }

    public void logInfo(String message) {
        Log.i("PubTech.Identifiers", message);
    }

    public void logError(String message, Throwable throwable) {
        Log.e("PubTech.Identifiers", message, throwable);
    }
}
