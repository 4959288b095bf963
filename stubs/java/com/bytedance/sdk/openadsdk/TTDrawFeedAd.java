// Stand-in for the Pangle ad SDK (not served): a draw-feed ad is a plain TTFeedAd.
package com.bytedance.sdk.openadsdk;

public class TTDrawFeedAd extends TTFeedAd {
    TTDrawFeedAd() {
    }
}
