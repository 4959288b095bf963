// Stand-in for the TopOn ad SDK (not served): makeAdRequest() requests a native ad (answered on the
// main looper; empty placement id: "no ad"), getNativeAd() hands out the loaded NativeAd (else
// null), setLocalExtra(Map) local extras are ignored.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private boolean loaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onNativeAdLoadFail(new AdError("no ad"));
            } else {
                loaded = true;
                listener.onNativeAdLoaded();
            }
        });
    }

    public NativeAd getNativeAd() {
        if (!loaded) {
            return null;
        }
        loaded = false;
        return new NativeAd(placementId);
    }
}
