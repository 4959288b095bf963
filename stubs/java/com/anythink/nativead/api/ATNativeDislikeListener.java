// Stand-in for the TopOn ad SDK (not served): the native ad close-button callback onAdCloseButtonClick.
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public abstract class ATNativeDislikeListener {
    public abstract void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo info);
}
