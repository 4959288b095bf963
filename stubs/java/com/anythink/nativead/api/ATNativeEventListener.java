// Stand-in for the TopOn ad SDK (not served): native ad events as the app names them:
// O000000o(view, info) impression, O00000Oo(view, info) click, O000000o(view) video start,
// O00000Oo(view) video end, O000000o(view, int) video progress.
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeEventListener {
    void O000000o(ATNativeAdView view, ATAdInfo info);

    void O00000Oo(ATNativeAdView view, ATAdInfo info);

    void O000000o(ATNativeAdView view);

    void O00000Oo(ATNativeAdView view);

    void O000000o(ATNativeAdView view, int progress);
}
