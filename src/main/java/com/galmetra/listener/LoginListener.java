/*
 * Receives the login outcome; LoginHelper.login passes true at once when a user already exists.
 */
package com.galmetra.listener;

public interface LoginListener {

    void onSuccess(boolean isLogin);
}
