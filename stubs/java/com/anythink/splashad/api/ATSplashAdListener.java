// Stand-in for the TopOn ad SDK (not served): splash callbacks as the app names them: O000000o()
// loaded, O000000o(AdError) no ad, O000000o(ATAdInfo) shown, O00000Oo clicked, O00000o0 dismissed,
// O000000o(long) tick.
package com.anythink.splashad.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATSplashAdListener {
    void O000000o();

    void O000000o(AdError error);

    void O000000o(ATAdInfo info);

    void O00000Oo(ATAdInfo info);

    void O00000o0(ATAdInfo info);

    void O000000o(long millisUntilFinished);
}
