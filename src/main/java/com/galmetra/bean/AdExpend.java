/*
 * Holds one loaded ad from whichever network served it, next to its placement. Each constructor
 * sets only the fields it takes, and every other network field stays null until it is assigned
 * directly.
 */
package com.galmetra.bean;

import com.anythink.nativead.api.NativeAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.galmetra.bean.ad.AdPosition;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/** A loaded ad of one of the networks, with the placement it came from. */
public class AdExpend {

    public AdPosition adPosition;
    public NativeAd topOnNativeAd;
    public NativeUnifiedADData gdtNativeUnifiedADData;
    public TTFeedAd ttFeedAd;
    public TTNativeExpressAd ttNativeExpressAd;
    public NativeExpressADView nativeExpressADView;

    public AdExpend() {
    }

    /**
     * adPosition stays null here, so callers needing the placement must set it themselves.
     */
    public AdExpend(TTFeedAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;
    }

    public AdExpend(NativeAd topOnNativeAd, AdPosition adPosition) {
        this.topOnNativeAd = topOnNativeAd;
        this.adPosition = adPosition;
    }
}
