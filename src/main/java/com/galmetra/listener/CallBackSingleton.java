/*
 * Single shared holder for one page CallBackFunction; clear() drops it so a stale callback is not
 * answered later.
 */
package com.galmetra.listener;

import com.galmetra.control.myjsbridge.CallBackFunction;

/** Holds a page callback waiting for an answer. */
public final class CallBackSingleton {

    private static final CallBackSingleton INSTANCE = new CallBackSingleton();

    /**
     * At most one callback at a time; null when none is held.
     */
    private CallBackFunction callBack;

    private CallBackSingleton() {
    }

    public static CallBackSingleton getInstance() {
        return INSTANCE;
    }

    public void clear() {
        callBack = null;
    }
}
