// Stand-in for the TopOn ad SDK (not served): a loaded native ad. O000000o(view, renderer) has the
// app's renderer draw plain ad values into the view; O000000o(view, clickViews, params) reports an
// impression (main looper) and clicks; O000000o() destroys it.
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

    public void O000000o(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void O000000o(ATNativeDislikeListener listener) {
    }

    public void O000000o(ATNativeAdView view, ATNativeAdRenderer<CustomNativeAd> renderer) {
        View adView = renderer.createView(view.getContext(), 0);
        view.removeAllViews();
        view.addView(adView);
        renderer.renderAdView(adView, new CustomNativeAd(view.getContext()));
    }

    public void O000000o(ATNativeAdView view, List<View> clickViews, FrameLayout.LayoutParams params) {
        final ATNativeEventListener l = eventListener;
        if (l == null) {
            return;
        }
        if (clickViews != null) {
            for (View click : clickViews) {
                if (click != null) {
                    click.setOnClickListener(v -> l.O00000Oo(view, info));
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> l.O000000o(view, info));
    }

    public void O000000o() {
        eventListener = null;
    }
}
