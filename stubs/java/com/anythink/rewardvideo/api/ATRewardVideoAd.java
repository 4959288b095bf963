// Stand-in for the TopOn ad SDK (not served): setAdListener sets the listener, load() loads (main
// looper; empty placement id: "no ad"), isAdReady() is ready, show(Activity) plays nothing: play
// start, then after a simulated 15 s play: play end, reward, closed.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    static final long PLAY_MS = 15000;
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(placementId);
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailed(new AdError("no ad"));
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        final ATRewardVideoListener showListener = listener;
        final ATAdInfo info = new ATAdInfo(placementId);
        if (showListener == null) {
            return;
        }
        if (!ready) {
            showListener.onRewardedVideoAdPlayFailed(new AdError("no ad"), info);
            return;
        }
        ready = false;
        showListener.onRewardedVideoAdPlayStart(info);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showListener.onRewardedVideoAdPlayEnd(info);
            showListener.onReward(info);
            showListener.onRewardedVideoAdClosed(info);
        }, PLAY_MS);
    }
}
