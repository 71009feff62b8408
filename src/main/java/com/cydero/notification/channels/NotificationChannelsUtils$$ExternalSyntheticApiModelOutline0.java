/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.cydero.notification.channels;

public final class NotificationChannelsUtils$$ExternalSyntheticApiModelOutline0 {
}
