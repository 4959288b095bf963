/*
 * Wraps a click listener to swallow rapid repeat taps.
 */
package com.galmetra.listener;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on, dropping clicks that follow the last one within WINDOW_MS. */
public class OnDelayedClickListener implements View.OnClickListener {

    private static final long WINDOW_MS = 500;

    private final View.OnClickListener listener;
    /**
     * Starting at -WINDOW_MS lets the very first click pass even when elapsedRealtime is still
     * under 500.
     */
    private long lastTime = -WINDOW_MS;

    public OnDelayedClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks leave lastTime alone: clicks at 0, 300 and 600 ms pass only at 0 and 600.
        if (now - lastTime < WINDOW_MS) {
            return;
        }
        lastTime = now;
        listener.onClick(v);
    }
}
