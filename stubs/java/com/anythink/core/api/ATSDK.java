// Stand-in for the TopOn ad SDK (not served): init, log switch setNetworkLogDebug, channel
// setChannel and custom map initCustomMap are taken and ignored.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void setChannel(String channel) {
    }

    public static void initCustomMap(Map<String, Object> customMap) {
    }
}
