/*
 * Event carrying a user info object in a public, settable field.
 */
package com.galmetra.event;

import com.galmetra.bean.UserInfo;

public class RefreshUserMessageBadgeEvent {

    public UserInfo userInfo;
}
