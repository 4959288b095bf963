package com.galmetra.control;

import com.orhanobut.logger.Logger;

/**
 * Log shortcuts over orhanobut Logger. tag(t) sets the tag of the next log line.
 */
public final class Logcat {

    private static final Logcat INSTANCE = new Logcat();

    private Logcat() {
    }

    public static Logcat tag(String tag) {
        Logger.t(tag);
        return INSTANCE;
    }

    public static void log(String message, Object... args) {
        Logger.d(message, args);
    }

    public static void print(String message) {
        Logger.d((Object) message);
    }

    public static void error(Throwable throwable, String message) {
        Logger.e(throwable, message);
    }
}
