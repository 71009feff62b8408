/*
 * Handles the broadcast fired by an alarm from LocalNotificationUtils. It turns the intent extras
 * into JSON, forwards that JSON to Unity as a pending event, and then posts a notification if both
 * title and message are present. Keys with the APP_EXTRA: prefix lose it, so app-supplied keys
 * appear under their own names.
 */
package com.cydero.notification.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import com.cydero.notification.NotificationUtils;
import com.cydero.unity.PendingEventManager;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationReceiver extends BroadcastReceiver {

	private static final String HANDLE_NATIVE_NOTIFICATION_RECEIVED = "HandleNativeLocalNotificationReceived";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		BaseBundle extras = intent.getExtras();

		// An intent with no extras, or an empty bundle, is dropped before any JSON is built.
		if (extras == null || (extras.isEmpty() && !extras.getBoolean("IsLocalNotif", false)))
		{
			return;
		}

		//Fill data
		JSONObject data = new JSONObject();

        Set<String> keys = extras.keySet();

		try
        {
			for(String key : keys)
            {
                // For example, the extra APP_EXTRA:level with value "5" becomes "level": "5" in
                // the data.
                data.put(key.replace("APP_EXTRA:", ""), NotificationUtils.wrap(extras.get(key)));
            }
            data.put("notification_type", "local");
		}
		catch (JSONException e)
		{
            Log.e("[NOTIFICATION-SDK]", "Error creating json from the notification:", e);
		}

		// Check if should run the notification
		if ( !NotificationUtils.canReceiveNotification(context, data) ) {
			Log.d("[NOTIFICATION-SDK]", "Notification not created because the notification channel is disabled");
			return;
		}

		// Handle unity use case
		PendingEventManager.addEventsForUnity("NotificationNativeBridge",
            HANDLE_NATIVE_NOTIFICATION_RECEIVED, data.toString());

		// Handle local case
		String title = extras.getString("Title");
		String text = extras.getString("Message");

		JSONObject pushPayload = new JSONObject();
		try {
			pushPayload.put("Title", title);
			pushPayload.put("Text", text);

			// These keys are added after the Unity event was queued, so only the payload of the
			// posted notification carries them.
			data.put("Message", pushPayload);          // Payload for title and body
			data.put("SPLaunchedFromNotification", true); // Flag to specify that app opened with a notification
			data.put("channelId", extras.getString("channelId")); // Channel payload
		}
		catch(JSONException e) {
			Log.e("[NOTIFICATION-SDK]", "Failed creating local notification JSON payload:" + e.getMessage());
		}

		// Convert to JSON string
		String jsonPayload = data.toString();

		// Unity has already received the event at this point, so an empty title or message only
		// skips the system notification.
		if(title == null || title.isEmpty() ||
				text == null || text.isEmpty())
		{
			return;
		}

		Log.d("[NOTIFICATION-SDK]", "Handling custom push intent. " + title + " | " + text);
		NotificationUtils.createNotification(context, title, text, jsonPayload, true);
	}
}
