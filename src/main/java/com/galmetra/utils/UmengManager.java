/*
 * Signs the current user's uid into Umeng statistics: init does so only when App has a user, and
 * onLogin reports whatever uid App holds at that moment.
 */
package com.galmetra.utils;

import android.text.TextUtils;

import com.galmetra.App;
import com.umeng.analytics.MobclickAgent;

/**
 * Ties Umeng statistics to the logged-in user.
 */
public class UmengManager {
    private static final UmengManager instance = new UmengManager();

    public static UmengManager getInstance() {
        return instance;
    }

    public void init() {
        if (App.hasUser()) {
            onLogin();
        }
    }

    public void onLogin() {
        String uid = App.getUid();
        // An empty or null uid is skipped, so no profile sign-in is sent.
        if (!TextUtils.isEmpty(uid)) {
            MobclickAgent.onProfileSignIn(uid);
        }
    }
}
