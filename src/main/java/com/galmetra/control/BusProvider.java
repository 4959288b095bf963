/*
 * Fronts one static event bus. register and unregister pass straight through, and unregistering an
 * object that was never registered is ignored. post moves delivery to the main thread when it is
 * called from another thread.
 */
package com.galmetra.control;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one Otto bus. Events are always delivered on the main thread.
 */
public final class BusProvider {

    /**
     * ThreadEnforcer.ANY skips the bus's own thread check; post supplies the main-thread delivery
     * instead.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BusProvider() {
    }

    public static void register(Object object) {
        BUS.register(object);
    }

    public static void unregister(Object object) {
        try {
            BUS.unregister(object);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BUS.post(event);
        } else {
            MAIN.post(() -> BUS.post(event));
        }
    }
}
