package com.galmetra.utils;

import com.galmetra.App;
import com.galmetra.bean.UserInfo;

/**
 * The current user's state as the screens ask for it.
 */
public class AppUserInfoManager {
    private static final AppUserInfoManager instance = new AppUserInfoManager();
    /** A user-info request in flight; nothing in the app marks one, so it stays false. */
    private volatile boolean requesting;

    public static AppUserInfoManager getInstance() {
        return instance;
    }

    /**
     * The logged-in user has the no-ad mode (is_noad_mode 1).
     */
    public boolean isAdFree() {
        UserInfo user = App.getCurrentUser();
        return user != null && user.is_noad_mode == 1;
    }

    public boolean isNotLoggedIn() {
        return !App.hasUser();
    }

    public boolean isRequesting() {
        return requesting;
    }
}
