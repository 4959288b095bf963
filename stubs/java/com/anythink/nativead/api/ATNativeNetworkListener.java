// Stand-in for the TopOn ad SDK (not served): native load callbacks: O000000o() loaded,
// O000000o(AdError) failed.
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void O000000o();

    void O000000o(AdError error);
}
