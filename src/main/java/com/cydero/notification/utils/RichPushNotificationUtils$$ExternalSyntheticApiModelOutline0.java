/*
 * Declares an empty public final class with no members.
 */
package com.cydero.notification.utils;

public final class RichPushNotificationUtils$$ExternalSyntheticApiModelOutline0 {}
