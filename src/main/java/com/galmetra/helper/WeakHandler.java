package com.galmetra.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that is not an inner class, so it keeps no hidden reference to its
 * owner; messages go to the given IHandler. Owners clear pending messages with
 * removeCallbacksAndMessages(null) when they close.
 */
public class WeakHandler extends Handler {
    private final IHandler handler;

    public WeakHandler(IHandler handler) {
        super(Looper.getMainLooper());
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }

    public interface IHandler {
        void handleMessage(Message msg);
    }
}
