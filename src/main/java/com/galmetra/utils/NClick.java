package com.galmetra.utils;

import android.os.SystemClock;

/**
 * Counts click() calls: the count-th within windowMs of the first calls onReached and starts
 * over; every earlier one calls onNotReached. A click after the window starts a new count.
 */
public abstract class NClick<T> {
    private final int count;
    private final long windowMs;
    private int clicks;
    private long firstClickTime;

    public NClick(int count, long windowMs) {
        this.count = count;
        this.windowMs = windowMs;
    }

    @SafeVarargs
    public final void click(T... args) {
        long now = SystemClock.elapsedRealtime();
        if (clicks == 0 || now - firstClickTime > windowMs) {
            clicks = 0;
            firstClickTime = now;
        }
        if (++clicks >= count) {
            clicks = 0;
            onReached(args);
        } else {
            onNotReached();
        }
    }

    protected abstract void onReached(T... args);

    public void onNotReached() {
    }
}
