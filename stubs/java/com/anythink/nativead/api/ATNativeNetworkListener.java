// Stand-in for the TopOn ad SDK (not served): native load callbacks: onNativeAdLoaded,
// onNativeAdLoadFail.
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError error);
}
