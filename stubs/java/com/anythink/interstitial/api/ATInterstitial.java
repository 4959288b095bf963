// Stand-in for the TopOn ad SDK (not served): setAdListener sets the listener, load() loads (main
// looper; empty placement id: "no ad"), isAdReady() is ready, show(Activity) shows nothing: shown,
// then closed after a short simulated play.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    static final long PLAY_MS = 5000;
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(placementId);
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(new AdError("no ad"));
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        final ATInterstitialListener showListener = listener;
        final ATAdInfo info = new ATAdInfo(placementId);
        if (showListener == null) {
            return;
        }
        if (!ready) {
            showListener.onInterstitialAdVideoError(new AdError("no ad"));
            return;
        }
        ready = false;
        showListener.onInterstitialAdShow(info);
        new Handler(Looper.getMainLooper()).postDelayed(() -> showListener.onInterstitialAdClose(info), PLAY_MS);
    }
}
