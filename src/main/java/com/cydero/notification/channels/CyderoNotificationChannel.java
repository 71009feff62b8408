/*
 * Holds the settings of one notification channel, either read from JSON or built in code from an
 * ID and name. All settings are read through getters, with no setters.
 */
package com.cydero.notification.channels;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * A notification channel as the "notification_channels" raw JSON gives it. Keys left out of the
 * JSON keep the defaults of a plain channel.
 */
public class CyderoNotificationChannel {
    private String id;
    private String name;
    private String description;
    /**
     * Equals the platform's default importance, the level a channel has when nothing raises or
     * lowers it.
     */
    private int importance = NotificationManagerCompat.IMPORTANCE_DEFAULT;
    private boolean enableLights;
    private int lightColor;
    private boolean enableVibration;
    /**
     * Null unless the JSON supplies a pattern. In Android's format, it alternates off and on
     * durations in milliseconds, starting with a delay.
     */
    private long[] vibrationPattern;
    private String groupId;
    /**
     * Private: on a secure lock screen, the notification's content is hidden.
     */
    private int lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE;
    private boolean bypassDnd;
    /**
     * True, like Android's default for a new channel. Only an explicit false in the JSON turns the
     * badge off.
     */
    private boolean showBadge = true;

    /** Gson builds channels through this, so that the defaults above apply. */
    private CyderoNotificationChannel() {
    }

    /**
     * A channel made here keeps every other field at its initializer above, or at Java's zero,
     * false or null.
     */
    public CyderoNotificationChannel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getImportance() {
        return importance;
    }

    public boolean isEnableLights() {
        return enableLights;
    }

    public int getLightColor() {
        return lightColor;
    }

    public boolean isEnableVibration() {
        return enableVibration;
    }

    /**
     * Returns the array itself, so a caller that changes it changes this channel's pattern.
     */
    public long[] getVibrationPattern() {
        return vibrationPattern;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getLockscreenVisibility() {
        return lockscreenVisibility;
    }

    public boolean isBypassDnd() {
        return bypassDnd;
    }

    public boolean isShowBadge() {
        return showBadge;
    }
}
