// Stand-in for the Pangle ad SDK (not served): a rewarded video that plays nothing: shown, then
// after a simulated 15 s play (main looper) completed, reward verified and closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    static final long PLAY_MS = 15000;
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener showListener = listener;
        if (showListener == null) {
            return;
        }
        showListener.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showListener.onVideoComplete();
            // Always verified with error code 0, after no video at all; the Pangle SDK checks the
            // reward with its server.
            showListener.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
            showListener.onAdClose();
        }, PLAY_MS);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
