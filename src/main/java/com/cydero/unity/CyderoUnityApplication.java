/*
 * Application subclass that runs before any activity. It installs MultiDex in attachBaseContext,
 * then in onCreate initializes Firebase, publishes itself as a static instance, preloads
 * AsyncTask, and registers UnityActivityManager with ActivityManagerFactory. It also reports the
 * current data network type as a numeric string. On API 32 and below it reads the active
 * NetworkInfo; on newer versions it asks TelephonyManager, which requires READ_BASIC_PHONE_STATE.
 */
package com.cydero.unity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.cydero.ActivityManagerFactory;

public class CyderoUnityApplication extends Application {
    private static final String TAG = "CyderoUnityApplication";
    /**
     * Set in onCreate after the Firebase step, so getApplication and getInstance return null
     * before then.
     */
    private static CyderoUnityApplication instance;

    public static CyderoUnityApplication getApplication() {
        return instance;
    }

    /**
     * Calling this before onCreate throws, because getApplication is still null at that point.
     */
    public static Context getContext() {
        return getApplication().getApplicationContext();
    }

    /**
     * Fetched lazily on the first API 33+ lookup, then reused.
     */
    private TelephonyManager telephonyManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // A Firebase failure is only logged and startup continues; a null app means no default
        // configuration was found.
        try {
            FirebaseApp app = FirebaseApp.initializeApp(this);

            if (app == null) {
                Log.w(TAG, "FirebaseApp after initialization is null no default project setup");
            }
        }
        catch (Exception e) {
            Log.w(TAG, "Failed to initialize the FirebaseApp", e);
        }

        instance = this;

        // Make sure AsyncTask is loaded in the Main thread.
        try {
            // Class.forName initializes the class on the calling thread, which here is the main
            // thread. Every Throwable is swallowed.
            Class.forName("android.os.AsyncTask");
        }
        catch (Throwable ignore) {
            // ignored
        }

        // The manager is initialized before it is handed to the factory, so no factory user can
        // receive an uninitialized manager.
        UnityActivityManager.getInstance().initialize(this);
        ActivityManagerFactory.setActivityManager(UnityActivityManager.getInstance());

    }

    @Override
    protected void attachBaseContext(final Context context) {
        super.attachBaseContext(context);

        try
        {
            // Runs before onCreate. NoClassDefFoundError is caught for builds that ship without
            // the MultiDex library.
            MultiDex.install(this);
        }
        catch(NoClassDefFoundError e)
        {
            Log.i(TAG, "MultiDex.install() failed, but this is normal for non-Multidex builds.");
        }
    }

    @Nullable public static CyderoUnityApplication getInstance() {
        return instance;
    }

    /**
     * Returns the TelephonyManager network type constant as a decimal string; for example
     * NETWORK_TYPE_LTE (13) becomes "13". It returns "Unknown" when the permission is missing or
     * any step throws.
     */
    public String getCurrentNetworkTypeImpl() {
        try {
            int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                // When no network is active, getNetworkInfo returns null and getSubtype throws;
                // the catch below turns that into "Unknown".
                networkType = getNetworkInfo().getSubtype();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_BASIC_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if(telephonyManager == null) {
                    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                }
                networkType = telephonyManager.getDataNetworkType();
            } else
            {
                Log.e(TAG, "Current getCurrentNetworkTypeImpl could not resolve the network. Ensure READ_BASIC_PHONE_STATE permission for API 33+.");
                return "Unknown";
            }
            return Integer.toString(networkType);
        }
        catch (Exception ex) {
            Log.w(TAG, "Failed to get network type due to exception: " + ex);
            return "Unknown";
        }
    }

    /**
     * Returns null when no network is active.
     */
    public static NetworkInfo getNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
