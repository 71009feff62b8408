/*
 * Static bridge helpers for a Unity game on Android: they pass messages into Unity, turn maps into
 * JSON, show dialogs and a web view, report disk and memory figures, and read or write flags kept
 * by GsnData. The UI helpers post their work with runOnUiThread, so Unity may call them from any
 * thread. The progress spinner is tracked in one static field that startProgress sets and
 * stopProgress clears, so the two calls work as a pair.
 */
package com.zaltatia.androidplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

public class UnityHelpers {

    /**
     * Intent extra key under which launchWebView passes the URL to GsnWebViewActivity.
     */
    public final static String EXTRA_MESSAGE = "com.zaltatia.androidplugin.UnityHelpers.MESSAGE";

    public static void sendMessage(String objectName,String methodName, String message ) {
        UnityPlayer.UnitySendMessage(objectName, methodName, message);
    }

    /**
     * Nested maps become nested JSONObjects by recursion, so {a=1, b={c=2}} gives
     * {"a":1,"b":{"c":2}}; a null value leaves no key, and a put that throws, such as for a NaN
     * double, is logged and that key skipped.
     */
    public static JSONObject toJson(Map<String, ? > map)
    {
        JSONObject json = new JSONObject();
        for (String key : map.keySet()){
            try {
                Object value = map.get(key);
                if (value instanceof Map<?,?>) {
                    json.put(key, toJson((Map<String,?>)value));
                }else {
                    json.put(key, value);
                }
            }catch ( Exception e) {
                LogHelpers.logDebug(e);
            }
        }
        return json;
    }

    private static ProgressDialog activityDialog;

    /**
     * Must run on the UI thread; showAlert is its only caller and posts it there, and the button
     * simply dismisses the dialog.
     */
    private static void showAlertDialog (final Activity activity , final String alertTitle , final String alertText , final String buttonTitle ) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(alertTitle);
        alertDialog.setMessage(alertText);
        // setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE , buttonTitle , new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    public static void showAlert (final Activity activity , final String alertTitle , final String alertText , final String buttonTitle ) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showAlertDialog(activity,alertTitle,alertText,buttonTitle);
            }
        });
    }

    public static void startProgress(final Activity activity , final String message , final float x , final float y ) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Indeterminate and untitled; a second start before a stop replaces this
                // reference, so stop then dismisses only the newest dialog.
                activityDialog = ProgressDialog.show(activity, "", message, true);
            }
        });
    }

    public static void stopProgress(final Activity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Does nothing when no dialog is tracked, as with a stop before any start or a
                // repeated stop.
                if ( activityDialog != null ) {
                    activityDialog.dismiss();
                    activityDialog = null;
                }
            }
        });
    }

    public static long getFreeDiskspace (String path) {
        StatFs stat = new StatFs(path);
        // The long cast comes before the multiply so large disks don't overflow int: 1,000,000
        // free blocks of 4096 bytes is 4,096,000,000 bytes, beyond int's 2,147,483,647.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public static long getRealMemoryUsed () {
        // totalMemory is the heap the runtime has reserved, which includes the free part that
        // getRealFreeMemory reports.
        return Runtime.getRuntime().totalMemory();
    }

    public static long getRealFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long getTotalPss() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Total proportional set size of this process, in kilobytes.
        return memoryInfo.getTotalPss();
    }

    public static boolean getGuestModeEnabled (Activity activity) {
        GsnData gsnData = GsnData.getInstance(activity);
        // The flag is stored as disabled, so both accessors invert it: enabling guest mode stores
        // false.
        return !gsnData.getGuestModeDisabled();
    }

    public static void setGuestModeEnabled (Activity activity , boolean enabled) {
        GsnData gsnData = GsnData.getInstance(activity);
        gsnData.setGuestModeDisabled(!enabled);
    }

    public static boolean getUpgradeBonus3xAwarded (Activity activity) {
        GsnData gsnData = GsnData.getInstance(activity);
        return gsnData.getUpgradeBonus3xAwarded();
    }

    public static void setUpgradeBonus3xAwarded (Activity activity , boolean awarded) {
        GsnData gsnData = GsnData.getInstance(activity);
        gsnData.setUpgradeBonus3xAwarded(awarded);
    }

    public static String getReferrer (Activity activity) {
        GsnData gsnData = GsnData.getInstance(activity);
        return gsnData.getReferrerWho();
    }

    public static String getGuestModeSeed (Activity activity) {
        GsnData gsnData = GsnData.getInstance(activity);
        return gsnData.getGuestModeSeed();
    }

    public static void setGuestModeSeed (Activity activity, String seed) {
        GsnData gsnData = GsnData.getInstance(activity);
        gsnData.setGuestModeSeed(seed);
    }

    public static void launchWebView (Activity activity, final String url) {
        // Runs on the current Unity activity rather than the passed one
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), GsnWebViewActivity.class);
                // The URL rides along under EXTRA_MESSAGE for GsnWebViewActivity to read.
                intent.putExtra(EXTRA_MESSAGE, url);
                UnityPlayer.currentActivity.startActivity(intent);

            }
        });
    }

    /**
     * Unlike the other helpers this is an instance method, so it needs a UnityHelpers object; a
     * package that cannot be found gives false.
     */
    public boolean isPackageExisted(Activity activity, String targetPackage){
        PackageManager pm=activity.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Reads a string from the app's manifest meta-data; a missing key, or the app's own package
     * not being found, gives null.
     */
    public static String readStringKey(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo applicationInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // A manifest with no meta-data gives no bundle, and so no value.
            value = metaData != null ? metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            value = null;
        }
        return value;
    }

}
