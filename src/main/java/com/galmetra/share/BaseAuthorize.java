package com.galmetra.share;

import android.app.Activity;
import android.content.Context;

import com.galmetra.App;
import com.galmetra.share.listener.AuthListener;

import java.util.Map;

/**
 * One login/share platform bound to one app key. Instances are made by AuthorizeManager through
 * the (String key) constructor.
 */
public abstract class BaseAuthorize {
    protected Context mContext;
    protected String mKey;

    public BaseAuthorize(String key) {
        mKey = key;
        mContext = App.getAppContext();
    }

    public abstract void authorize(Activity activity);

    public abstract void share(Activity activity, int shareType, ShareInfo shareInfo, Runnable runnable);

    public abstract void requestUserInfo(Activity activity, Object... args);

    public abstract void bindAccount(Activity activity, Object... args);

    public abstract void setAuthListener(AuthListener listener);

    public abstract void setRequestListener(ResponseParamsListener listener);

    public abstract void removeAllListener();

    /**
     * Result of the request made after authorisation: the parsed fields and the raw response.
     */
    public interface ResponseParamsListener {
        void onSuccess(boolean success, int state, Map<String, String> data, String response);

        void onFail(boolean isNetwork, Exception e);
    }
}
