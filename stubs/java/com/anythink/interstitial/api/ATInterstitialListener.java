// Stand-in for the TopOn ad SDK (not served): interstitial callbacks as the app names them:
// O000000o() loaded, O000000o(AdError) load failed, O00000oO shown, O00000o0 closed, O00000Oo(AdError)
// play failed; O000000o/O00000Oo/O00000o(ATAdInfo) other events (never called here).
package com.anythink.interstitial.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATInterstitialListener {
    void O000000o();

    void O000000o(AdError error);

    void O00000oO(ATAdInfo info);

    void O00000o0(ATAdInfo info);

    void O00000Oo(AdError error);

    void O000000o(ATAdInfo info);

    void O00000Oo(ATAdInfo info);

    void O00000o(ATAdInfo info);
}
