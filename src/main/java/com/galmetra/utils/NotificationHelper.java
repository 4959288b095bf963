package com.galmetra.utils;

/**
 * Held by App; nothing calls it.
 */
public class NotificationHelper {
}
