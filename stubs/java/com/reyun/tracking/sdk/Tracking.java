// Stand-in for Reyun Tracking SDK com.reyun.tracking.sdk.Tracking (not served here): keeps the
// values it is given in memory and logs them; sends nothing.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Reyun SDK, which reports these registration, login, ad and duration events to its
 * servers, each method here only stores or records its arguments as one line in EVENTS and Logcat.
 */
public class Tracking {
    /** Every call as "name:arg,arg", oldest first. */
    public static final List<String> EVENTS = new ArrayList<>();
    public static boolean debugMode;
    public static String appKey;
    public static String channelId;

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append(':');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ",").append(args[i]);
        }
        synchronized (EVENTS) {
            EVENTS.add(sb.toString());
        }
        Log.d("Tracking", sb.toString());
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        record("setDebugMode", debug);
    }

    public static void initWithKeyAndChannelId(Application app, String key, String channel) {
        appKey = key;
        channelId = channel;
        record("init", key, channel);
    }

    public static void setAdShow(String platform, String adId, String result) {
        record("setAdShow", platform, adId, result);
    }

    public static void setAdClick(String platform, String adId) {
        record("setAdClick", platform, adId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID", accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness", accountId);
    }

    public static void setAppDuration(long millis) {
        record("setAppDuration", millis);
    }
}
