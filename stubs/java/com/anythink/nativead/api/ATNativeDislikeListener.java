// Stand-in for the TopOn ad SDK (not served): the native ad close-button callback O000000o.
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public abstract class ATNativeDislikeListener {
    public abstract void O000000o(ATNativeAdView view, ATAdInfo info);
}
