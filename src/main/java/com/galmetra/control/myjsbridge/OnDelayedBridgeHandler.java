package com.galmetra.control.myjsbridge;

import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Wraps a handler and drops a call that repeats the previous one (same data) within
 * WINDOW_MS, as a double tap on the page would send it.
 */
public class OnDelayedBridgeHandler implements BridgeHandler {

    private static final long WINDOW_MS = 500;

    private final BridgeHandler handler;
    private String lastData;
    private long lastTime = -WINDOW_MS;

    public OnDelayedBridgeHandler(BridgeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < WINDOW_MS && TextUtils.equals(data, lastData)) {
            return;
        }
        lastTime = now;
        lastData = data;
        handler.handler(data, function);
    }
}
