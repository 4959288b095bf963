/*
 * Holds the user's uid and reward rule text as plain fields.
 */
package com.galmetra.bean;

public class UserAppConfig {

    public String uid;
    public String reward_rule;
}
