/*
 * Turns a Solrolor push into a system notification, but only while the Unity activity is not in
 * the foreground; in the foreground it does nothing. Title and text come from the plain title and
 * body keys, or, when a Message or message key holds a value, from a JSON object inside that
 * value. A missing title falls back to the app label or the app_name string. The notification is
 * built only when both title and text end up non-null and not the literal word "null".
 */
package com.cydero.notification.push;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.cydero.notification.NotificationUtils;
import com.cydero.unity.UnityActivityManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only handler for Solrolor pushes, called from FirebaseMessagingServiceProxy.
 */
public class SolrolorFirebaseMessagingService {

    // Constants
    //------------------------------------------------------------------
    public static final String SOLROLOR_ORIGIN = "solrolor";
    /**
     * Looked up by name at run time, and only when no title was found earlier.
     */
    private static final String APP_NAME_RESOURCE_STRING = "app_name";

    // Constructors
    //------------------------------------------------------------------
    private SolrolorFirebaseMessagingService() {
    }

    // Methods
    //------------------------------------------------------------------

    public static void onMessageReceived(Map<String, String> payloadData, String payload, RemoteMessage remoteMessage, Context applicationContext) {
        // Builds a local notification out of the push, only while the app is in the background.
        if (!UnityActivityManager.getInstance().isInForeground()) {
            // Create the notification
            String title = null;
            String message = null;
            // Supports both "Message" and "message" field names
            String messagePayload = null;
            // When both keys are present, the capitalised Message wins.
            if (payloadData.containsKey("Message")) {
                messagePayload = payloadData.get("Message");
            } else if (payloadData.containsKey("message")) {
                messagePayload = payloadData.get("message");
            }
            // A Message key that maps to a null value also lands in this generic branch.
            if (messagePayload == null) {
                // Generic GCM message
                title = payloadData.get("title"); // <-- lowercase field names in default payload
                message = payloadData.get("body");

            } else {
                // Custom populated "Message" field
                try {
                    // Invalid JSON throws JSONException and leaves title and message null. The
                    // title then falls back below, but with no message nothing is shown.
                    JSONObject messageObject = new JSONObject(messagePayload);

                    // Title can be either "AndroidTitle" or "Title"
                    if (messageObject.has("AndroidTitle") &&
                            !messageObject.isNull("AndroidTitle") &&
                            !"null".equals(messageObject.getString("AndroidTitle")) &&
                            !messageObject.getString("AndroidTitle").isEmpty()) {
                        // A key counts only when it is present, not JSON null, not the text "null"
                        // and not empty. The Android-specific key beats the generic one.
                        title = messageObject.getString("AndroidTitle");
                    } else if (messageObject.has("Title") &&
                            !messageObject.isNull("Title") &&
                            !"null".equals(messageObject.getString("Title")) &&
                            !messageObject.getString("Title").isEmpty()) {
                        // Example: {"AndroidTitle":"","Title":"Hi"} gives "Hi", because the empty
                        // AndroidTitle fails the check.
                        title = messageObject.getString("Title");
                    } else {
                        // Fallback to the application's name, a resource or a literal label
                        title = applicationContext.getApplicationInfo().loadLabel(applicationContext.getPackageManager()).toString();
                    }

                    // Message can be either "AndroidText" or "Text"
                    if (messageObject.has("AndroidText") &&
                            !messageObject.isNull("AndroidText") &&
                            !"null".equals(messageObject.getString("AndroidText")) &&
                            !messageObject.getString("AndroidText").isEmpty()) {
                        message = messageObject.getString("AndroidText");
                    } else if (messageObject.has("Text") &&
                            !messageObject.isNull("Text") &&
                            !"null".equals(messageObject.getString("Text")) &&
                            !messageObject.getString("Text").isEmpty()) {
                        // There is no fallback for the text. If neither key qualifies, message
                        // stays null and no notification is built.
                        message = messageObject.getString("Text");
                    }
                } catch (JSONException e) {
                    // Parse errors are swallowed, and any title set before the error is kept.
                    Log.w("[NOTIFICATION-SDK]", "Unable to parse Message element of received GCM message - ignoring");
                }
            }

            // Reached with a null title from the generic branch without a title key, or after a
            // parse failure. A JSON branch that runs to its end always sets a title.
            if (title == null) {
                Resources resources = applicationContext.getResources();
                // getIdentifier returns 0 when no such string resource exists, which gives an
                // empty title rather than null.
                int appNameId = resources.getIdentifier(APP_NAME_RESOURCE_STRING, "string", applicationContext.getPackageName());
                title = appNameId != 0 ? resources.getString(appNameId) : "";
            }
            // The word check drops senders that put the text null in the fields. For example, a
            // generic body of "null" suppresses the notification.
            if (title != null && message != null && !title.equals("null") && !message.equals("null")) {
                Log.d("[NOTIFICATION-SDK]", "Creating notification from game-specific GCM message");
                // The tagged payload string is attached, so the notification carries the same data
                // Unity received.
                NotificationUtils.createNotification(applicationContext, title, message, payload, false);
            }
        }
    }
}
