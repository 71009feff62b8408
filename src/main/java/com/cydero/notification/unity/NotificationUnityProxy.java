/*
 * Static entry points for the Unity side. They schedule or clear local notifications through
 * LocalNotificationUtils and request the posting permission through PermissionManager.
 */
package com.cydero.notification.unity;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.cydero.notification.local.LocalNotificationUtils;
import com.cydero.unity.PermissionManager;
import com.unity3d.player.UnityPlayer;

/**
 * A Unity proxy for the Notifications.
 */
public class NotificationUnityProxy {

    public static void scheduleLocalNotification(String title, String body, int secondsFromNow, String channelId, String[] extraKeys, String[] extraValues) {
        Activity activity = UnityPlayer.currentActivity;
        // Without a current Unity activity the request is silently dropped, because the title
        // fallback needs an activity.
        if (activity != null) {
            LocalNotificationUtils.scheduleNotification(NotificationUnityProxy.getTitle(activity, title), body, secondsFromNow, true, channelId, extraKeys, extraValues);
        }
    }

    public static void clearLocalNotifications() {
        LocalNotificationUtils.clearPendingNotifications();
    }

    public static void clearDeliveredNotifications() {
        LocalNotificationUtils.clearDeliveredNotifications();
    }

    public static void tryToApproveNotifications() {
        // Below Android 13 there is no runtime permission for posting notifications, so nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionManager.requestPermission(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    private static String getTitle(Activity activity, String notificationTitle) {
        if (notificationTitle == null || notificationTitle.trim().isEmpty()) {
            // A null, empty or whitespace-only title is replaced by the application label
            // resource. A non-blank title is returned untrimmed.
            return activity.getString(activity.getApplicationInfo().labelRes);
        }

        return notificationTitle;
    }
}
