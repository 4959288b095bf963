// Stand-in for the TopOn ad SDK (not served): rewarded video callbacks as the app names them:
// O000000o() loaded, O000000o(AdError) load failed, O000000o(ATAdInfo) play start, O00000Oo play end,
// O000000o(AdError, ATAdInfo) play failed, O00000o0 closed, O00000oO reward, O00000o clicked.
package com.anythink.rewardvideo.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATRewardVideoListener {
    void O000000o();

    void O000000o(AdError error);

    void O000000o(ATAdInfo info);

    void O00000Oo(ATAdInfo info);

    void O000000o(AdError error, ATAdInfo info);

    void O00000o0(ATAdInfo info);

    void O00000oO(ATAdInfo info);

    void O00000o(ATAdInfo info);
}
