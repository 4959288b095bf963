package com.galmetra.event;

import com.galmetra.bean.UserInfo;

/** Posted once fresh user info has been loaded and saved. */
public class RefreshCompleteUserInfoEvent {

    public final UserInfo userInfo;

    public RefreshCompleteUserInfoEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
