// Stand-in for the Tapjoy offer wall service (not rebuilt). connect answers on the main thread: an
// empty key fails, any other connects. What the project sets (user, tags, privacy, the activity
// it was told of) is kept in public fields to be read back.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Tapjoy {
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    private static boolean connected;

    public static String userId;
    public static final List<String> userTags = new ArrayList<>();
    public static boolean advertisingIdOptedOut;
    public static Activity startedActivity;

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        userId = (String) flags.get("TJC_OPTION_USER_ID");
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = sdkKey != null && !sdkKey.isEmpty();
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure(101, "Invalid SDK key");
            }
        });
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void optOutAdvertisingID(Context context, boolean optOut) {
        advertisingIdOptedOut = optOut;
    }

    public static void onActivityStart(Activity activity) {
        startedActivity = activity;
    }

    public static void onActivityStop(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
    }

    public static void setUserID(String id, TJSetUserIDListener listener) {
        userId = id;
    }

    public static void clearUserTags() {
        userTags.clear();
    }

    public static void addUserTag(String tag) {
        userTags.add(tag);
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
