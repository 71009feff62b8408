/*
 * Wraps the platform NotificationChannelGroup constructor in one static call that builds a group
 * from an id and a display name.
 */
package com.cydero.notification.channels;

import android.app.NotificationChannelGroup;

public final class NotificationChannelsUtils$$ExternalSyntheticApiModelOutline7 {
    public static NotificationChannelGroup createGroup(String groupId, CharSequence groupName) {
        return new NotificationChannelGroup(groupId, groupName);
    }
}
