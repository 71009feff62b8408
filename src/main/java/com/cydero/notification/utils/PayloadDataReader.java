/*
 * Parses a payload JSON string into PayloadData with Gson, then parses its RichPush string a
 * second time into RichPushData. Any failure along the way is logged and yields null.
 */
package com.cydero.notification.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydero.notification.models.PayloadData;
import com.cydero.notification.models.RichPushData;

/**
 * Parsing utility for data payload from Firebase.
 */
public class PayloadDataReader {


    public static PayloadData getPayloadData(String payload) {
        try {
            Gson gson = new Gson();
            // A null or empty payload makes Gson return null, so the next line throws and the
            // catch returns null.
            PayloadData payloadData = gson.fromJson(payload, PayloadData.class);

            String richPush = payloadData.getRichPush();
            if (!TextUtils.isEmpty(richPush)) {
                // Malformed rich push text throws here, which discards the whole payload, not only
                // the rich part.
                RichPushData richPushData = gson.fromJson(richPush, RichPushData.class);
                payloadData.setRichPushData(richPushData);
            }

            return payloadData;
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", "There was a problem reading the payload." + e);
            return null;
        }
    }

}
