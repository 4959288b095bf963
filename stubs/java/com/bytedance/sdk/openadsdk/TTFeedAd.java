// Stand-in for the Pangle ad SDK (not served): a feed ad is a plain TTNativeAd.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
    TTFeedAd() {
    }
}
