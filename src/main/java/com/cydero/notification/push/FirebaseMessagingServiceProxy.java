/*
 * Receives each Firebase message, turns its data map into JSON tagged as a remote notification,
 * and queues that JSON for Unity before any native handling. A message is dropped when the static
 * switch is off, when its data map is empty, or when NotificationUtils.canReceiveNotification
 * rejects the JSON; in that case Unity hears nothing either. After queueing, the message goes to
 * the Solrolor handler when its origin key is solrolor or blank. Otherwise it goes to a class
 * located by reflection from the origin name.
 */
package com.cydero.notification.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydero.notification.NotificationUtils;
import com.cydero.unity.PendingEventManager;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Firebase messaging service proxy that forwards received Firebase
 * messages to Unity and dispatches them to the handler of their origin.
 */
public class FirebaseMessagingServiceProxy extends FirebaseMessagingService {

    // Constants
    //------------------------------------------------------------------

    /**
     * The name of the native Unity method that will be called to signal that
     * a notification was received
     */
    private static final String HANDLE_NATIVE_NOTIFICATION_RECEIVED = "HandleNativeRemoteNotificationReceived";

    // Fields
    //------------------------------------------------------------------

    /**
     * Whether notifications are enabled.
     */
    private static boolean isNotificationEnabled = true;

    // Methods
    //------------------------------------------------------------------

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The switch is static, so it holds across service instances. It is tested before the null
        // check, so a disabled service ignores even a null message.
        if (!isNotificationEnabled) return;

        if (remoteMessage == null) {
            Log.w("[NOTIFICATION-SDK]", "Received empty message");
            return;
        }

        // Notify Unity about the new push 
        Map<String, String> payloadData = remoteMessage.getData();
        if (payloadData != null && !payloadData.isEmpty()) {
            // Origin may be null when the key is absent. That case is routed the same way as an
            // empty string.
            String origin = payloadData.get("origin");

            //### 1 Send push to Unity as ALWAYS
            JSONObject jsonObject = new JSONObject(payloadData);
            Log.d("[NOTIFICATION-SDK]", "Message data payload: " + payloadData);
            // The two keys are added to the JSON copy, not to payloadData. Handlers therefore get
            // a map without them and a payload string with them.
            try {
                jsonObject.put("notification_type", "remote");
                jsonObject.put("SPLaunchedFromNotification", true);
            } catch (JSONException e) {
                // A failed put is only logged, and the payload still goes on without the extra
                // keys.
                Log.e("[NOTIFICATION-SDK]", "Error adding notification_type and SPLaunchedFromNotification to JSON payload:" + e.getMessage());
            }
            // Serialized once, so Unity and whichever handler runs receive the same string.
            String payload = jsonObject.toString();
            Context applicationContext = getApplicationContext();
            // Returning here skips both the Unity event and the origin dispatch.
            if (!NotificationUtils.canReceiveNotification(applicationContext, jsonObject)) {
                Log.d("[NOTIFICATION-SDK]", "Notification not created because the notification channel is disabled");
                return;
            }
            // The payload is queued by bridge object name and method name. It is queued regardless
            // of foreground state; only the Solrolor handler checks that.
            PendingEventManager.addEventsForUnity("NotificationNativeBridge", HANDLE_NATIVE_NOTIFICATION_RECEIVED, payload);

            //### 2 Dispatch to the handler of the message's origin
            if (SolrolorFirebaseMessagingService.SOLROLOR_ORIGIN.equals(origin) || TextUtils.isEmpty(origin)) {
                // A blank origin defaults to this handler, so payloads without an origin key are
                // treated as Solrolor pushes.
                SolrolorFirebaseMessagingService.onMessageReceived(payloadData, payload, remoteMessage, applicationContext);
            } else {
                // The boolean result is ignored here; a missing handler only produces a log line.
                resolveUnknownOrigin(origin, payloadData, payload, remoteMessage, applicationContext);
            }
        } else {
            Log.w("[NOTIFICATION-SDK]", "Received empty payload");
        }
    }

    /**
     * Handles a received notification with unknown origin.
     */
    protected boolean resolveUnknownOrigin(String origin, Map<String, String> payloadData, String payload, RemoteMessage remoteMessage, Context applicationContext) {
        boolean wasHandled = false;
        // Only the first letter is upper-cased and the rest is lowered: "chat" and "CHAT" both
        // give "Chat". Origin is non-empty here because empty values took the other branch.
        String originClassName = origin.substring(0, 1).toUpperCase() + origin.substring(1).toLowerCase();
        // The package segment keeps origin as given, while the class name uses the recased form.
        // For example, "chat" looks up com.cydero.chat.push.ChatFirebaseMessagingService.
        String fullClassName = "com.cydero." + origin + ".push." + originClassName + "FirebaseMessagingService";
        try {
            Class<?> dataProviderClass = Class.forName(fullClassName);
            // The target class must declare a public onMessageReceived taking exactly these four
            // parameter types. If none exists, getMethod throws NoSuchMethodException instead of
            // returning null.
            Method onMessageReceivedMethod = dataProviderClass.getMethod("onMessageReceived", Map.class, String.class, RemoteMessage.class, Context.class);
            if (onMessageReceivedMethod != null) {
                // The null target means the method must be static. An exception thrown inside the
                // handler arrives wrapped and lands in the catch below.
                onMessageReceivedMethod.invoke(null, payloadData, payload, remoteMessage, applicationContext);

                wasHandled = true;
            }
        } catch (Throwable e) {
            // Throwable is caught, so class loading and linkage errors are logged too, and the
            // caller gets false instead of a crash.
            Log.e("[NOTIFICATION-SDK]", "Can't find the origin " + fullClassName + " that can handle it", e);
        }
        // True only when the handler was found and returned without throwing.
        return wasHandled;
    }
}
