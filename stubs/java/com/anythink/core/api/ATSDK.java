// Stand-in for the TopOn ad SDK (not served): init, log switch O000000o(boolean), channel
// O000000o(String) and custom map O000000o(Map) are taken and ignored.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
    }

    public static void O000000o(boolean debug) {
    }

    public static void O000000o(String channel) {
    }

    public static void O000000o(Map<String, Object> customMap) {
    }
}
