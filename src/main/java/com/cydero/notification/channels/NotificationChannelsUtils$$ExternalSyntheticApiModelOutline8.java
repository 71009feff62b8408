/*
 * Offers a static prepare method whose body is empty, so calling it has no effect.
 */
package com.cydero.notification.channels;

public final class NotificationChannelsUtils$$ExternalSyntheticApiModelOutline8 {
    public static void prepare() {
    }
}
