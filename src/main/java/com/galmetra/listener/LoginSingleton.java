/*
 * Process-wide slot for the one LoginListener awaiting a login result; a later setLoginListener
 * replaces the earlier one.
 */
package com.galmetra.listener;

/** Holds who waits for the result of the login in progress. */
public final class LoginSingleton {

    private static final LoginSingleton INSTANCE = new LoginSingleton();

    private LoginListener loginListener;

    private LoginSingleton() {
    }

    public static LoginSingleton getInstance() {
        return INSTANCE;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void clearLoginListener() {
        loginListener = null;
    }

    public void setLoginResult(boolean isLogin) {
        // Read into a local so a clear between the check and the call cannot null it; the listener
        // stays held after notifying.
        LoginListener listener = loginListener;
        if (listener != null) {
            listener.onSuccess(isLogin);
        }
    }
}
