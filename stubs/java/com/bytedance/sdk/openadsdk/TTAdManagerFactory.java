// Stand-in for the Pangle ad SDK (not served): the factory gives the same plain TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {
    public static TTAdManager getInstance(Context context) {
        return TTAdSdk.MANAGER;
    }
}
