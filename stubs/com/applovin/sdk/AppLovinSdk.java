// Stand-in for the AppLovin MAX ad service (not rebuilt). initialize answers on the main thread; an
// empty SDK key fails to start. The mediation debugger is a screen of the SDK's own: here it is
// only counted.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(false);
    public AppLovinSdkInitializationConfiguration initializationConfiguration;
    public int mediationDebuggerShown;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    /** Whether the SDK has started, as its ads ask before they load. */
    public static boolean isAnyInitialized() {
        return instance.isInitialized();
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isInitialized() {
        return initializationConfiguration != null;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        if (config.sdkKey == null || config.sdkKey.isEmpty()) {
            throw new IllegalArgumentException("No SDK key given");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            initializationConfiguration = config;
            configuration = new AppLovinSdkConfiguration(true);
            listener.onSdkInitialized(configuration);
        });
    }

    public void showMediationDebugger() {
        mediationDebuggerShown++;
    }
}
