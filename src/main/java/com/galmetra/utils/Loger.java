package com.galmetra.utils;

import com.orhanobut.logger.Logger;

/**
 * Debug logs through Logger (shown only in debug mode, see App.initLogger).
 */
public class Loger {

    public static void log(String message) {
        Logger.d((Object) message);
    }

    /**
     * Tagged with the class name of the object that logs.
     */
    public static void logTagged(Object owner, String message) {
        String tag = owner == null ? "" : owner.getClass().getSimpleName();
        Logger.t(tag.isEmpty() ? "Loger" : tag).d((Object) message);
    }
}
