// Stand-in for the Pangle ad SDK (not served): makes TTAdNative loaders; app id and name are ignored.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public void setAppId(String appId) {
    }

    public void setName(String name) {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
