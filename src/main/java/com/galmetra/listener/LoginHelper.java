package com.galmetra.listener;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galmetra.App;
import com.galmetra.activity.LoginActivity;
import com.galmetra.bean.UserInfo;
import com.galmetra.network.NetWorkConfig;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.SP2Util;

public final class LoginHelper {

    private LoginHelper() {
    }

    /** Keeps the user as App reads it back: JSON in pref 102, uid in SP2 "uid". */
    public static void saveUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        PreferencesUtils.putString(102, JsonUtils.toJson(userInfo));
        SP2Util.putString("uid", userInfo.uid);
        App.setUser(userInfo);
    }

    public static void clearUserData() {
        PreferencesUtils.remove(102);
        SP2Util.clearKey("uid");
        App.clearUser();
    }

    public static void startLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** Runs listener at once when logged in, else after the login screen's result. */
    public static void login(Activity activity, LoginListener listener) {
        if (App.hasUser()) {
            listener.onSuccess(true);
            return;
        }
        LoginSingleton.getInstance().setLoginListener(listener);
        startLogin(activity);
    }

    /** Forgets the user and restarts the app's task on the login screen. */
    public static void logout(Activity activity) {
        clearUserData();
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    /** The page url with the now logged-in user's common params, null for no url. */
    public static String buildLoginStateUrl(String url) {
        return TextUtils.isEmpty(url) ? null : NetWorkConfig.appendCommonParams(url);
    }
}
