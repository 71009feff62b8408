/*
 * Static helpers shared with the Unity layer. They detect whether the Unity player class is
 * present, deliver messages to Unity game objects through reflection, and hold a platform-ready
 * flag. They also fetch the App Set ID and the advertising ID asynchronously into static fields.
 * The getters return null until a fetch has finished, and each new fetch overwrites the previous
 * result, including with an error result.
 */
package com.cydero.unity;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;

public class UnitySupport {
    private static final String TAG = UnitySupport.class.getCanonicalName();
    /**
     * Looked up on first use and cached; repeated lookups are harmless, since they produce the
     * same method.
     */
    private static Method unitySendMessageMethod = null;
    private static boolean isUnity = false;
    /**
     * Only ever set to true, by setCyderoPlatformReady.
     */
    private static volatile boolean cyderoPlatformReady = false;

    /**
     * Written from the App Set task listeners; stays null until either success or failure has been
     * delivered.
     */
    private static AppSetResult appSetResult;
    /**
     * Volatile because it is written on the executor thread and read from others.
     */
    private static volatile AdvertisingIdInfo advertisingIdInfo;

    // precache whether the Unity player is available
    static {
        // Touching UnityPlayer here shows whether the class is present. Its absence is an Error,
        // not an Exception, so the catch names it too.
        try {
            // The value is discarded; only whether the access succeeds matters.
            Activity activity = UnityPlayer.currentActivity;
            isUnity = true;
        } catch (Exception | NoClassDefFoundError e) {}
    }

    public static boolean getCyderoPlatformReady(){
        return cyderoPlatformReady;
    }

    public static AppSetResult getAppSetResult(){
        return appSetResult;
    }

    public static AdvertisingIdInfo getAdvertisingIdInfo(){
        return advertisingIdInfo;
    }

    /**
     * A single worker thread runs advertising ID lookups one at a time, in submission order, off
     * the caller's thread. AdvertisingIdClient refuses to run on the main thread.
     */
    static private Executor executor = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(@NotNull Runnable runnable) {
                    Thread t = new Thread(runnable);
                    t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread thread, Throwable throwable) {
                            // Uncaught errors on the worker are logged by message only, without a
                            // stack trace.
                            Log.e(getClass().getName(),throwable.getMessage());
                        }
                    });
                    return t;
                }
            }
    );

    /**
     * The result arrives later through the task listeners; an exception while setting up the task
     * is stored as an error result right away.
     */
    static public void retrieveAppSetId() {
        try
        {
            Task<AppSetIdInfo> task = AppSet.getClient(CyderoUnityApplication.getContext()).getAppSetIdInfo();
            task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                @Override
                public void onSuccess(AppSetIdInfo appSetIdInfo) {
                    appSetResult = new AppSetResult(appSetIdInfo.getScope(), appSetIdInfo.getId());
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    appSetResult = new AppSetResult(e.getMessage());
                    Log.e(TAG, e.getMessage(), e);
                }
            });
        }
        catch (Exception e)
        {
            appSetResult = new AppSetResult(e.getMessage());
            Log.e(TAG, e.getMessage(), e);
        }
    }

    static public void updateAdvertisingIdInfo(AdvertisingIdInfoCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CyderoUnityApplication.getContext());
                    // Tracking counts as enabled when limit-ad-tracking is off: limit true gives
                    // false.
                    advertisingIdInfo = new AdvertisingIdInfo(adInfo.getId(), !adInfo.isLimitAdTrackingEnabled());
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.w(TAG, "WARNING: Google Play services is not available");
                    // empty id rather than null
                    advertisingIdInfo = new AdvertisingIdInfo("", false);
                } catch (Throwable t) {
                    String errorMessage = "Failed to retrieve GoogleAdId from AdvertisingIdClient, " + t.getClass().getName() + ": " + t.getMessage();
                    Log.e(TAG, errorMessage);
                    advertisingIdInfo = new AdvertisingIdInfo(errorMessage);
                } finally {
                    // Runs on every path, on the worker thread, passing the value that was just
                    // stored.
                    UnitySupport.notifyAdvertisingIdInfoToCallback(advertisingIdInfo, callback);
                }
            }
        });
    }

    /**
     * With a null callback, the result is only kept in the static field.
     */
    private static void notifyAdvertisingIdInfoToCallback(AdvertisingIdInfo info, AdvertisingIdInfoCallback callback){
         if (callback == null) {
             return;
         }

        callback.onAdvertisingIdInfoResult(info.getGoogleAdvertisingId(), info.isAdTrackingEnabled(), info.getAdvertisingIdInfoError());
    }



    /**
     * Calls the static UnitySendMessage with a null receiver. The class is resolved on every call,
     * while the method is looked up only once.
     */
    public static void invokeSendMessage(String gameObjectName, String methodName, String text) {
        try {
            // dynamically resolve the class since it depends on Unity jar packages
            // and they may not exist if running without the Unity C# layer.
            final Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");

            if (unitySendMessageMethod == null) {
                unitySendMessageMethod = clazz.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            }

            unitySendMessageMethod.invoke(null, gameObjectName, methodName, text);
        }
         catch (ClassNotFoundException e) {
             // Without Unity on the classpath the message is dropped after this log line.
             Log.e(TAG, "Failed to find UnityPlayer class - can't support Unity in this environment");
        }
         catch (Exception e) {
             Log.e(TAG, "Failed to send message to UnityPlayer", e);
        }
    }

    public static boolean isUnity() {
        return isUnity;
    }

    public static void setCyderoPlatformReady(){
        cyderoPlatformReady = true;
    }

    /**
     * Implementations are invoked on the UnitySupport worker thread, not on the caller's thread.
     */
    @FunctionalInterface
    public interface AdvertisingIdInfoCallback {
        void onAdvertisingIdInfoResult(String advertisingId, boolean isTrackingOptIn, String advertisingIdInfoError);
    }
}
