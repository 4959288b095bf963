/*
 * Process-wide singleton holding one sticky object per string key in a concurrent map.
 */
package com.galmetra.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sticky events kept under a key until removed.
 */
public class RxStickyBus {
    private static final RxStickyBus instance = new RxStickyBus();
    private final Map<String, Object> stickyEvents = new ConcurrentHashMap<>();

    public static RxStickyBus getInstance() {
        return instance;
    }

    public void removeStickyEvent(String key) {
        // ConcurrentHashMap throws on a null key, so a null key is ignored here instead.
        if (key != null) {
            stickyEvents.remove(key);
        }
    }
}
