/*
 * Creates Android notification channels on API 26 and later, and picks the channel a notification
 * should use. createNotificationChannels deletes the old local channel and creates the general
 * channel, naming it from a string resource. It then reads a raw JSON resource, parses it with a
 * shared, lazily built Gson into CyderoNotificationChannel objects, and creates each one through
 * createNotificationChannel. The getChannelId overloads read an id from a payload and pass it to
 * getValidChannelId. That method falls back to the general channel when the id is missing or no
 * channel with that id exists on the device.
 */
package com.cydero.notification.channels;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cydero.notification.NotificationUtils;
import com.cydero.notification.models.PayloadData;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class NotificationChannelsUtils {

    /**
     * Id of the default channel. It is created first and is the fallback that getValidChannelId
     * returns for every id it cannot find.
     */
    private static final String GENERAL_NOTIFICATION_CHANNEL = "cydero_remote";

    /**
     * Name of the string resource holding the general channel's display name. When no such
     * resource exists, the hardcoded English name is used instead.
     */
    private static final String DEFAULT_NOTIFICATIONS_RESOURCE_GENERAL_CHANNEL_NAME = "sp_notification_remote_channel_name";

    /**
     * JSON key that getChannelId reads from a push payload to choose a channel.
     */
    public static final String PAYLOAD_CHANNEL_ID = "channelId";

    /**
     * Starts null and is filled by getGson on first use, then reused for every later parse.
     */
    private static Gson gson;

    /**
     * Method to create notification channels based on JSON object "notification_channels" added by the user in the
     * resources.
     */
    public static void createNotificationChannels(@NonNull Context context) {
        final NotificationManagerCompat notificationManager;
        // Channel APIs exist only from API 26 (O), so on older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = NotificationManagerCompat.from(context);
            final Resources resources = context.getResources();

            // Always try to erase the notification channel created by local notifications
            NotificationChannel localChannel = notificationManager.getNotificationChannel("cydero_local");
            if (localChannel != null) {
                notificationManager.deleteNotificationChannel("cydero_local");
            }

            // get default notification channel name from resources
            String defaultNotificationChannelName = "General notifications";
            // getIdentifier returns 0 when the app package has no string with that name, which
            // keeps the default name.
            int resId =
                resources.getIdentifier(DEFAULT_NOTIFICATIONS_RESOURCE_GENERAL_CHANNEL_NAME, "string", context.getPackageName());
            if (resId != 0) {
                defaultNotificationChannelName = resources.getString(resId);
            }

            // create default notification channel.
            CyderoNotificationChannel defaultNotificationChannel = new CyderoNotificationChannel(GENERAL_NOTIFICATION_CHANNEL, defaultNotificationChannelName);
            // The general channel is created before the JSON channels, so the fallback id from
            // getValidChannelId exists on the device even when the raw file is missing or fails to
            // parse.
            createNotificationChannel(context, defaultNotificationChannel, notificationManager);

            // Create the channels defined by the developer in the raw resource file
            configureNotificationChannels(context, notificationManager);
        }
    }

    private static void configureNotificationChannels(@NonNull Context context,
                                                      @NonNull NotificationManagerCompat notificationManagerCompat) {
        if (context == null) {
            return;
        }

        // Get channel list
        List<CyderoNotificationChannel> cyderoNotificationChannels = null;
        try {
            String channelsResource = getChannelsResource(context);
            // Gson returns null for an empty string, so a missing or empty raw file leaves the
            // list null and the loop below is skipped. A parse error is only logged, and the
            // general channel already created stays.
            cyderoNotificationChannels = getGson().fromJson(channelsResource, new TypeToken<List<CyderoNotificationChannel>>(){}.getType());
        } catch (Exception e) {
            Log.e("[NOTIFICATION-SDK]", "Error parsing the Notification Channels", e);
        }

        // Create channels
        if (cyderoNotificationChannels != null) {
            for (CyderoNotificationChannel notificationChannel : cyderoNotificationChannels) {
                // JSON null entries in the array, such as [{...}, null], show up here as null
                // elements and are skipped.
                if (notificationChannel == null) continue;

                createNotificationChannel(context, notificationChannel, notificationManagerCompat);
            }
        }
    }

    /**
     * Returns the channel id on success, or null on a null argument, a missing id or name, or any
     * Throwable. Because every error is caught here, one bad entry cannot stop the loop in
     * configureNotificationChannels.
     */
    @Nullable
    public static String createNotificationChannel(@Nullable Context context,
                                                   @Nullable CyderoNotificationChannel cyderoNotificationChannel,
                                                   @Nullable NotificationManagerCompat notificationManager) {
        if (context == null || cyderoNotificationChannel == null) {
            return null;
        }

        try {
            if (notificationManager == null) {
                Log.w("[NOTIFICATION-SDK]", "Notification manager is null");
                return null;
            }

            // If channel ID or Channel NAME are not properly set, cannot create the channel.
            if (TextUtils.isEmpty(cyderoNotificationChannel.getId())
                    || TextUtils.isEmpty(cyderoNotificationChannel.getName())) {
                Log.w("[NOTIFICATION-SDK]",
                        "Invalid Notification Channel. Name and Id are mandatory to create a Notification Channel.");
                return null;
            }

            // Name and description may be string resource names. For example, "promo_name" becomes
            // that resource's text if the resource exists, while "Offers" with no matching
            // resource stays "Offers".
            String channelName = GetLocalizedString(cyderoNotificationChannel.getName(), context);
            String channelDescription = GetLocalizedString(cyderoNotificationChannel.getDescription(), context);
            NotificationChannel channel = new NotificationChannel(cyderoNotificationChannel.getId(),
                    channelName, cyderoNotificationChannel.getImportance());

            if (!TextUtils.isEmpty(channelDescription)) {
                channel.setDescription(channelDescription);
            }

            if (cyderoNotificationChannel.isEnableLights()) {
                channel.enableLights(true);
                // The light color is applied only when lights are enabled, so a color given with
                // lights off is ignored.
                channel.setLightColor(cyderoNotificationChannel.getLightColor());
            }

            if (cyderoNotificationChannel.isEnableVibration()) {
                channel.enableVibration(true);
                if (cyderoNotificationChannel.getVibrationPattern() != null
                        && cyderoNotificationChannel.getVibrationPattern().length != 0) {
                    channel.setVibrationPattern(cyderoNotificationChannel.getVibrationPattern());
                }
            }

            if (!TextUtils.isEmpty(cyderoNotificationChannel.getGroupId())) {
                // The group takes the channel's raw name, not the localized channelName, as its
                // display name.
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(
                        cyderoNotificationChannel.getGroupId(), cyderoNotificationChannel.getName()));
                channel.setGroup(cyderoNotificationChannel.getGroupId());
            }

            channel.setLockscreenVisibility(cyderoNotificationChannel.getLockscreenVisibility());
            channel.setBypassDnd(cyderoNotificationChannel.isBypassDnd());
            channel.setShowBadge(cyderoNotificationChannel.isShowBadge());

            Uri soundUri = NotificationUtils.getNotificationSoundUri(context);
            // When there is no custom sound URI, the channel keeps the system's default
            // notification sound.
            if ( soundUri != null ) {
                channel.setSound(
                        soundUri,
                        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }

            // If a channel with this id already exists on the device, Android keeps its
            // user-facing settings, such as importance, sound and vibration. Changing those values
            // in the JSON therefore does not affect existing installs.
            notificationManager.createNotificationChannel(channel);
            return cyderoNotificationChannel.getId();
        } catch (Throwable e) {
            Log.w("[NOTIFICATION-SDK]",  "Failed to create notification channel.");
            return null;
        }
    }

    @NotNull
    public static String getChannelId(@NonNull NotificationManagerCompat notificationManager, @Nullable PayloadData payloadData) {
        String channel = (payloadData != null) ? payloadData.getChannelId() : null;
        channel = TextUtils.isEmpty(channel) ? GENERAL_NOTIFICATION_CHANNEL : channel;
        return getValidChannelId(notificationManager, channel);
    }

    @NotNull
    public static String getChannelId(@NonNull NotificationManagerCompat notificationManager, @NonNull JSONObject pushPayload) {
        String channel = null;
        try {
            if (pushPayload.has(PAYLOAD_CHANNEL_ID)) {
                channel = pushPayload.getString(PAYLOAD_CHANNEL_ID);
            }
        } catch (Exception e) {
            Log.w("[NOTIFICATION-SDK]", "Problem retrieving the channel id fom the payload. Using default channel.", e);
        }
        return getValidChannelId(notificationManager, channel);
    }

    @NotNull
    private static String getValidChannelId(@NonNull NotificationManagerCompat notificationManager, @Nullable String channelId) {
        if (channelId == null || notificationManager.getNotificationChannel(channelId) == null) {
            Log.w("[NOTIFICATION-SDK]", String.format("Invalid Notification Channel ID: %s", channelId));
            channelId = GENERAL_NOTIFICATION_CHANNEL;
        }
        return channelId;
    }

    /**
     * A channel the user turned off reports importance NONE. Below API 26 there are no channels,
     * and no channel is not a turned-off one.
     */
    public static boolean isChannelEnabled(NotificationManagerCompat notificationManagerCompat, String channelId) {
        NotificationChannel channel = notificationManagerCompat.getNotificationChannel(channelId);
        return channel == null || channel.getImportance() != NotificationManagerCompat.IMPORTANCE_NONE;
    }

    // region Json Channel Resources
    // Reads the content of the notification channels raw resource file.
    @NonNull
    private static String getChannelsResource(@NonNull final Context context) {
        int channelsId;
        String channelsJson = "";
        InputStream inputStream = null;
        Scanner scanner = null;

        try {
            channelsId = context.getResources().getIdentifier("notification_channels",
                    "raw", context.getPackageName());
            // getIdentifier returns 0 for a missing resource, so the file is only opened when it
            // exists.
            if (channelsId > 0) {
                inputStream = context.getResources().openRawResource(channelsId);
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // file as one token.
                scanner = new Scanner(inputStream).useDelimiter("\\A");
                if (scanner.hasNext()) {
                    channelsJson = scanner.next();
                }
            }
        } catch (Exception e) {
            Log.e("[NOTIFICATION-SDK]", "Error reading the Notification Channels file", e);
        } finally {
            // Close errors are swallowed so that text already read is still returned.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (scanner != null) {
                    scanner.close();
                }
            } catch (Throwable ignored) {}
        }

        return channelsJson;
    }
    // endregion

    // region Gson
    // Returns a lazy instantiation of the Gson object.
    private static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }
    // endregion

    private static String GetLocalizedString(String id, Context context) {
        // Null or empty ids are returned as they are, with no resource lookup.
        if(TextUtils.isEmpty(id))
        {
            return id;
        }

        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(id, "string", context.getApplicationInfo().packageName);
        // Falls back to the literal text when the package has no string resource named by it.
        return (resourceId != 0) ? resources.getString(resourceId) : id;
    }

}
