/*
 * Schedules, cancels and clears local notifications for the current Unity activity.
 * scheduleNotification sets a one-shot RTC_WAKEUP alarm whose broadcast reaches
 * LocalNotificationReceiver, and it appends the alarm's request code to a comma-separated list in
 * the CyderoPrefs shared preferences. clearPendingNotifications rebuilds a matching PendingIntent
 * for each stored code, cancels it with AlarmManager and deletes the list, so it reaches only
 * alarms recorded through scheduleNotification. clearDeliveredNotifications removes notifications
 * already shown.
 */
package com.cydero.notification.local;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotificationUtils {

    public static final String CYDERO_PREFS_NAME = "CyderoPrefs";
    private static final String SCHEDULED_IDS_KEY = "ScheduledIds";
    private static final String ID_SEPARATOR = ",";

    public static final String INTENT_CHANNEL_ID = "channelId";

    /**
     * The scheduling and cancelling intents both use this action. PendingIntent matching compares
     * the action and the component, so the two values must stay equal.
     */
    private static final String INTENT_ACTION =
        LocalNotificationReceiver.class.getCanonicalName();

    public static void scheduleNotification(
            String title,
            String message,
            int seconds,
            boolean isLocal,
            String channelId,
            String[] extraKeys,
            String[] extraValues
    ) {

        // Every method here needs the Unity activity. When it is null, the call returns silently
        // without doing anything.
        Activity activity = UnityPlayer.currentActivity;

        if(activity == null)
        {
            return;
        }

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // A seconds value of zero or less gives a time now or in the past, and AlarmManager
            // then fires the alarm right away.
            calendar.add(Calendar.SECOND, seconds);

            // Initialize Alarm Manager
            AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

            // Generate a new id from the current time
            int id = (int) System.currentTimeMillis();
            String strId = String.valueOf(id);

            Intent intent = new Intent(activity, LocalNotificationReceiver.class);
            intent.putExtra("Title", title);
            intent.putExtra("Message", message);
            intent.putExtra("IsLocalNotif", isLocal);

            if (!TextUtils.isEmpty(channelId)) {
                intent.putExtra(INTENT_CHANNEL_ID, channelId);
            }

            // Prefix the extra keys so the broadcast receiver can recognize them
            if(extraKeys != null) {
                // Extras are copied only when both arrays are non-empty and the same length. A
                // length mismatch drops all extras, and a null key or value skips only its own
                // pair.
                if (extraKeys.length > 0
                        && extraValues != null
                        && extraValues.length == extraKeys.length
                ) {
                    for (int i = 0; i < extraKeys.length; i++) {
                        if (extraKeys[i] != null && extraValues[i] != null) {
                            // LocalNotificationReceiver strips this prefix again when it builds
                            // its JSON.
                            intent.putExtra("APP_EXTRA:" + extraKeys[i], extraValues[i]);
                        }
                    }
                }
            }

            intent.setAction(INTENT_ACTION);

            // The request code id keeps each scheduled alarm distinct. Apps targeting Android 12
            // and later must state mutability, which FLAG_IMMUTABLE does here.
            PendingIntent openIntent = PendingIntent.getBroadcast(
                activity.getApplicationContext(), id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Set the alarm
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), openIntent);

            // Save the identifier to the shared preferences
            SharedPreferences prefs = activity.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
            String storedIds = prefs.getString(SCHEDULED_IDS_KEY, "");

            // The list grows by appending. For example, "" becomes "123", and then "123,456".
            if(!"".equals(storedIds)) {
                strId = storedIds + ID_SEPARATOR + strId;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SCHEDULED_IDS_KEY, strId);
            editor.apply();
        }
        catch(Exception e) {
            Log.e("[NOTIFICATION-SDK]", "Error scheduling notification.", e);
        }
    }

    public static void clearPendingNotifications() {
        Activity activity = UnityPlayer.currentActivity;

        if(activity == null)
        {
            return;
        }

        SharedPreferences prefs = activity.getSharedPreferences(CYDERO_PREFS_NAME, Context.MODE_PRIVATE);
        String ids = prefs.getString(SCHEDULED_IDS_KEY, "");

        if(ids.length() > 0) {
            String[] splitIds = ids.split(ID_SEPARATOR, -1);

            // Initialize the Alarm Manager
            AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, LocalNotificationReceiver.class);
            intent.setAction(INTENT_ACTION);

            // Delete each intent
            for(String id: splitIds) {
                // Intent matching ignores extras, so this extras-free intent with the same action,
                // component and request code finds the scheduled PendingIntent.
                int idInt = Integer.parseInt(id);
                PendingIntent openIntent = PendingIntent.getBroadcast(activity, idInt, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                manager.cancel(openIntent);
            }

            // Remove the stored identifiers
            SharedPreferences.Editor editor = prefs.edit();
            // The list is removed after cancelling, so the next schedule starts a fresh list.
            editor.remove(SCHEDULED_IDS_KEY);
            editor.apply();
        }
    }

    public static void clearDeliveredNotifications() {
        Activity activity = UnityPlayer.currentActivity;

        if(activity == null)
        {
            return;
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
        // cancelAll removes every notification this app has shown, including remote ones, not only
        // the local notifications.
        manager.cancelAll();
    }
}
