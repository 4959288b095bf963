// Stand-in for the Pangle ad SDK (not served): a splash ad drawn as a plain placeholder view; once
// the app sets its listener it is shown, then times over after a short delay.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd {
    static final long SHOW_MS = 3000;
    private final Context context;
    private View view;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public View getSplashView() {
        if (view == null) {
            TextView text = new TextView(context);
            text.setText("开屏广告");
            text.setBackgroundColor(0xFFCCCCCC);
            view = text;
        }
        return view;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onAdShow(getSplashView(), 0));
        handler.postDelayed(listener::onAdTimeOver, SHOW_MS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
