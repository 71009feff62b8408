/*
 * Runs EmulatorDetector on the application context on a fresh single-thread executor and passes
 * the result to CoreMessageBridge.onEmulatorCheckNative. The synchronized entry point schedules at
 * most one check: isExecuted is set right after scheduling, so later calls return at once, even
 * after the check has finished or failed.
 */
package com.cydero.unity;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;

public class EmulatorDetectorRunner {
    private static boolean isRunning;
    private static boolean isExecuted;
    public static synchronized void checkEmulatorInBackground() {
        if (isExecuted || isRunning) {
            // Check was already run or is running - exit
            return;
        }
        final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NotNull final Runnable runnable) {
                final Thread t = new Thread(runnable);
                // Anything escaping the task is logged on this thread instead of reaching the
                // default handler.
                t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(final Thread t, final Throwable e) {
                        Log.e(this.getClass().getName(), e.getMessage());
                    }
                });
                return t;
            }
        });
        isRunning = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isEmulator = EmulatorDetector.isEmulator(CyderoUnityApplication.getContext());
                    CoreMessageBridge.getInstance().onEmulatorCheckNative(isEmulator);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "Exception when running emulator check: " + e);
                } finally {
                    isRunning = false;
                    // Shutting down from inside the task lets it finish and then ends the worker
                    // thread, since no other task is ever queued.
                    executor.shutdown();
                }
            }
        });
        isExecuted = true;
    }
}
