package com.galmetra.utils;

import com.galmetra.App;
import com.galmetra.preference.PreferencesUtils;

/**
 * Clears what was fetched from the current server, for a server switch or a crash loop.
 */
public class ServerUtils {

    /**
     * Two crashes within 5 minutes: back to the default server (drops the custom domain, pref 71)
     * with the crash count cleared.
     */
    public static void handleRepeatedCrash() {
        PreferencesUtils.remove(71);
        SP2Util.clearKey("APP_CRASH_COUNT");
        SP2Util.clearKey("APP_CRASH_TIME");
        reset();
    }

    public static void reset() {
        reset(false, null);
    }

    /**
     * Drops the ad config (pref 50, AD_STRATEGY) and the bottom tabs; with clearUser also the
     * saved user (pref 102). onDone, if given, runs afterwards.
     */
    public static void reset(boolean clearUser, Runnable onDone) {
        PreferencesUtils.remove(50);
        SP2Util.clearKey("AD_STRATEGY");
        SP2Util.clearKey("app_bottom_tab");
        if (clearUser) {
            PreferencesUtils.remove(102);
            App.clearUser();
        }
        if (onDone != null) {
            onDone.run();
        }
    }
}
