// Stand-in for the TopOn ad SDK (not served): a loaded native ad. renderAdView(view, renderer) has
// the app's renderer draw plain ad values into the view; prepare(view, clickViews, params) reports
// an impression (main looper) and clicks; destory() destroys it.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

public class NativeAd {
    private final ATAdInfo info;
    private ATNativeEventListener eventListener;

    NativeAd(String placementId) {
        info = new ATAdInfo(placementId);
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
    }

    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer<CustomNativeAd> renderer) {
        View adView = renderer.createView(view.getContext(), 0);
        view.removeAllViews();
        view.addView(adView);
        renderer.renderAdView(adView, new CustomNativeAd(view.getContext()));
    }

    public void prepare(ATNativeAdView view, List<View> clickViews, FrameLayout.LayoutParams params) {
        final ATNativeEventListener listener = eventListener;
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View click : clickViews) {
                if (click != null) {
                    click.setOnClickListener(v -> listener.onAdClicked(view, info));
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdImpressed(view, info));
    }

    public void destory() {
        eventListener = null;
    }
}
