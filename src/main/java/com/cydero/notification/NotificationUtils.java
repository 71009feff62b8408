/*
 * Builds and posts notifications from a title, text and a JSON payload. createNotification makes
 * sure the channels exist, reads the payload into PayloadData, and picks the channel from it. It
 * then adds a large icon, a rich custom layout or a big picture, plus a tap intent that launches
 * the app. canReceiveNotification uses the same channel lookup to tell beforehand whether a
 * payload's channel is enabled. The image helpers return bitmaps directly, so createNotification
 * waits for them before posting.
 */
package com.cydero.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cydero.notification.channels.NotificationChannelsUtils;
import com.cydero.notification.models.PayloadData;
import com.cydero.notification.utils.NotificationBitmapUtils;
import com.cydero.notification.utils.PayloadDataReader;
import com.cydero.notification.utils.RichPushNotificationUtils;
import com.cydero.sdk.android.resources.R;

import org.json.JSONObject;

/**
 * Shows local and remote notifications on the channels of NotificationChannelsUtils.
 */
public class NotificationUtils {

    /**
     * A value as JSON holds it, such as a bundle value in a notification's data.
     */
    public static Object wrap(Object value) {
        return JSONObject.wrap(value);
    }

    /**
     * False when the payload's channel, or the default remote channel it falls back to, is
     * turned off.
     */
    public static boolean canReceiveNotification(Context context, JSONObject payload) {
        // Channels are created first, so the lookup runs against the same channels that
        // createNotification would post to.
        NotificationChannelsUtils.createNotificationChannels(context);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        return NotificationChannelsUtils.isChannelEnabled(notificationManager,
                NotificationChannelsUtils.getChannelId(notificationManager, payload));
    }

    public static Uri getNotificationSoundUri(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cydero_notification);
    }

    /**
     * Shows the notification on the payload's channel, with the payload's images and rich layouts
     * when it has them. A tap opens the game, at the payload's deep link if it has one.
     */
    public static void createNotification(Context context, String title, String text, String payloadJson, boolean isLocal) {
        // A builder must name an existing channel; on Android 8 and above, a notification posted
        // to a missing channel is not shown.
        NotificationChannelsUtils.createNotificationChannels(context);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // May be null, which is checked below. Then only the title, text, sound and tap intent are
        // used.
        PayloadData payloadData = PayloadDataReader.getPayloadData(payloadJson);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                NotificationChannelsUtils.getChannelId(notificationManager, payloadData))
                .setSmallIcon(R.drawable.notifications_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setSound(getNotificationSoundUri(context))
                .setAutoCancel(true)
                .setContentIntent(createOpenGameIntent(context, payloadData));

        if (payloadData != null) {
            if (!TextUtils.isEmpty(payloadData.getLargeIconUrl())) {
                Bitmap largeIcon = NotificationBitmapUtils.getLargeIconFromUrl(context, payloadData.getLargeIconUrl());
                // A download that yields no bitmap leaves the notification without a large icon;
                // it is still posted.
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
            }
            // The two styles are exclusive: rich push data wins, and the big picture is considered
            // only when no rich data is present.
            if (payloadData.getRichPushData() != null) {
                // The custom layouts are built from payloadData, so the title and body are copied
                // in before the views are made.
                payloadData.setTitle(title);
                payloadData.setBody(text);
                Pair<RemoteViews, RemoteViews> layouts = RichPushNotificationUtils.createCustomLayoutViews(context, context.getPackageName(), payloadData);
                builder.setCustomContentView(layouts.first)
                        .setCustomBigContentView(layouts.second)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            } else if (payloadData.isShowBigPicture() && !TextUtils.isEmpty(payloadData.getBigPictureUrl())) {
                Bitmap bigPicture = NotificationBitmapUtils.getBigPictureFromUrl(context, payloadData.getBigPictureUrl());
                if (bigPicture != null) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture));
                }
            }
        }

        // The ID is the millisecond clock cast to int, which keeps the low 32 bits and may be
        // negative. Calls at different milliseconds get different IDs, so they post new
        // notifications instead of replacing earlier ones.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private static PendingIntent createOpenGameIntent(Context context, PayloadData payloadData) {
        // Null when the package has no launcher activity. The notification is then posted with no
        // tap action.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return null;
        }
        if (payloadData != null && !TextUtils.isEmpty(payloadData.getUriDeepLink())) {
            intent.setData(Uri.parse(payloadData.getUriDeepLink()));
        }
        // NEW_TASK lets the activity start from a non-activity context such as a service.
        // SINGLE_TOP hands the intent to a running top instance through onNewIntent instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The time-based request code keeps each notification's PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not rewrite another notification's deep link. FLAG_IMMUTABLE is
        // required when targeting Android 12 and above.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
