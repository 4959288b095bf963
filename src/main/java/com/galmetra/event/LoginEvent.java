/*
 * Event carrying the user info from a login together with whether the user is now logged in.
 */
package com.galmetra.event;

import com.galmetra.bean.UserInfo;

/** Posted after a login. */
public class LoginEvent {

    private final UserInfo bean;
    public final boolean isLogin;

    public LoginEvent(UserInfo bean, boolean isLogin) {
        this.bean = bean;
        this.isLogin = isLogin;
    }

    public UserInfo getBean() {
        return bean;
    }
}
