// Stand-in for the TopOn ad SDK (not served): O000000o(listener) sets the listener, O000000o()
// loads (main looper; empty placement id: "no ad"), O00000Oo() is ready, O000000o(Activity) plays
// nothing: play start, then after a simulated 15 s play: play end, reward, closed.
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

    public void O000000o(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void O000000o() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(placementId);
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.O000000o();
            } else {
                listener.O000000o(new AdError("no ad"));
            }
        });
    }

    public boolean O00000Oo() {
        return ready;
    }

    public void O000000o(Activity activity) {
        final ATRewardVideoListener l = listener;
        final ATAdInfo info = new ATAdInfo(placementId);
        if (l == null) {
            return;
        }
        if (!ready) {
            l.O000000o(new AdError("no ad"), info);
            return;
        }
        ready = false;
        l.O000000o(info);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            l.O00000Oo(info);
            l.O00000oO(info);
            l.O00000o0(info);
        }, PLAY_MS);
    }
}
