// Stand-in for the TopOn ad SDK (not served): the constructor loads and shows a splash ad (a plain
// placeholder view in the container), dismissed after a short delay; an empty placement id gives
// "no ad". onDestory() destroys it (no more callbacks).
package com.anythink.splashad.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;

public class ATSplashAd {
    static final long SHOW_MS = 3000;
    private ATSplashAdListener listener;

    public ATSplashAd(Activity activity, ViewGroup container, String placementId,
                      ATMediationRequestInfo requestInfo, ATSplashAdListener listener) {
        this.listener = listener;
        ATAdInfo info = new ATAdInfo(placementId);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (this.listener == null) {
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                this.listener.onNoAdError(new AdError("no ad"));
                return;
            }
            this.listener.onAdLoaded();
            TextView view = new TextView(activity);
            view.setText("开屏广告");
            view.setBackgroundColor(0xFFCCCCCC);
            container.addView(view, new ViewGroup.LayoutParams(-1, -1));
            this.listener.onAdShow(info);
            handler.postDelayed(() -> {
                if (this.listener != null) {
                    this.listener.onAdDismiss(info);
                }
            }, SHOW_MS);
        });
    }

    public void onDestory() {
        listener = null;
    }
}
