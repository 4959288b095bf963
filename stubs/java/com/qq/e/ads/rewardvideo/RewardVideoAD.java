// Stand-in for the GDT (Tencent) ad SDK (not served): loadAD answers on the main looper (loaded and
// cached, valid 30 min; empty position id: onError("no ad")); showAD plays nothing: shown, then
// after a simulated 15 s play: complete, reward, closed.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    static final long PLAY_MS = 15000;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError("no ad"));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
            shown = false;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (shown || expireTimestamp == 0) {
            return;
        }
        shown = true;
        listener.onADShow();
        listener.onADExpose();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            listener.onVideoComplete();
            listener.onReward();
            listener.onADClose();
        }, PLAY_MS);
    }
}
