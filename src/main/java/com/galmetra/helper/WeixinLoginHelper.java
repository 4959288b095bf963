/*
 * Runs a WeChat login: it shows a loading dialog, requests WeChat authorization, exchanges the
 * returned auth response with the server, and on success stores the user and announces the login.
 * authorize wires two listeners before starting. The AuthListener handles WeChat's auth result and
 * forwards it to requestUserInfo with the chosen action, and the ResponseParamsListener handles
 * the server reply. Results reach the rest of the app through LoginSingleton's result, bus events
 * and toasts, and each failure path dismisses the dialog.
 */
package com.galmetra.helper;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.reyun.tracking.sdk.Tracking;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;
import com.galmetra.App;
import com.galmetra.bean.UserInfo;
import com.galmetra.control.BusProvider;
import com.galmetra.event.LoginEvent;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.listener.LoginHelper;
import com.galmetra.listener.LoginSingleton;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.share.AuthorizeManager;
import com.galmetra.share.BaseAuthorize;
import com.galmetra.share.impl.WeixinImpl;
import com.galmetra.share.listener.AuthListener;
import com.galmetra.ui.dialog.CustomDialog;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.Loger;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.SPK;
import com.galmetra.utils.ToastUtils;
import com.galmetra.utils.UmengManager;
import com.galmetra.warmtown.R;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinLoginHelper {
    public static String REGISTER_ACTION = "register";
    private Activity mActivity;
    private Dialog mLoadingDialog;
    private boolean mShowLoading;
    private WeixinImpl mWeixin;
    private Disposable mDisposable;
    private boolean mFlag;

    public WeixinLoginHelper(Activity pActivity, boolean pShowLoading) {
        mActivity = pActivity;
        mShowLoading = pShowLoading;
    }

    public WeixinLoginHelper(Activity pActivity) {
        this(pActivity, true);
    }

    /**
     * Fetches the WeChat implementation for the app id and replaces any loading dialog still
     * showing, then authorizes with the action "login".
     */
    public void login() {
        mWeixin = (WeixinImpl) AuthorizeManager.get().getInstance(WeixinImpl.class, "YOUR_WECHAT_APP_ID");
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        mLoadingDialog = CustomDialog.create(mActivity).showLoading("正在登录", true);
        authorize("login");
    }

    /**
     * Same as login, except that the given name becomes the action passed to requestUserInfo.
     */
    public void loginWith(String name) {
        mWeixin = (WeixinImpl) AuthorizeManager.get().getInstance(WeixinImpl.class, "YOUR_WECHAT_APP_ID");
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        mLoadingDialog = CustomDialog.create(mActivity).showLoading("正在登录", true);
        authorize(name);
    }

    private void authorize(String action) {
        // The listener is registered before mWeixin.authorize is called, so the auth result has a
        // handler when it arrives.
        AuthorizeManager.get().setAuthListener(WeixinImpl.class, "YOUR_WECHAT_APP_ID", new AuthListener() {
            @Override
            public void onComplete(Object pData) {
                onAuthResult((SendAuth.Resp) pData);
            }

            public void onAuthResult(SendAuth.Resp pData) {
                if (mDisposable != null) {
                    mDisposable.dispose();
                }
                // A null response counts as failure; otherwise the server request carries the flow
                // on, and the dialog stays up until its reply.
                if (pData != null) {
                    Loger.logTagged(this, "微信授权成功,根据授权信息请求注册");
                    mWeixin.requestUserInfo(mActivity, pData, action);
                } else {
                    showLoginFailed();
                }
            }

            @Override
            public void onFail(boolean pCancel, Exception pE) {
                if (mDisposable != null) {
                    mDisposable.dispose();
                }
                dismissDialog();
                // pCancel separates a user cancel from an error and chooses which toast is shown.
                if (pCancel) {
                    ToastUtils.showStringRes(R.string.auth_cancel);
                } else {
                    ToastUtils.showStringRes(R.string.auth_fail);
                }
            }
        });
        mWeixin.setRequestListener(new BaseAuthorize.ResponseParamsListener() {
            @Override
            public void onSuccess(boolean pSuccess, int pState, Map<String, String> pData, String pResponse) {
                // The dialog is dismissed first on every server reply, failures included.
                dismissDialog();
                Loger.log("微信登录授权,设置用户地址");
                if (pData != null) {
                    String message = pData.get("message");
                    String items = pData.get("items");
                    // items holds the user JSON; if it does not parse into a UserInfo, the
                    // server's message is shown instead.
                    UserInfo dataUserInfo = JsonUtils.fromJson(items, UserInfo.class);
                    if (dataUserInfo != null) {
                        // The raw items JSON is cached under preference key 102 before the parsed
                        // user is applied.
                        PreferencesUtils.putString(102, items);
                        onLoginSuccess(dataUserInfo);
                    } else {
                        LoginSingleton.getInstance().setLoginResult(false);
                        showErrorAndDismiss(message);
                    }
                } else {
                    LoginSingleton.getInstance().setLoginResult(false);
                    showLoginFailed();
                }
            }

            @Override
            public void onFail(boolean pIsNetwork, Exception pE) {
                // Network and other failures end in the same generic toast.
                showLoginFailed();
            }
        });
        mWeixin.authorize(mActivity);
    }

    /**
     * Shows the message and, when a user is already signed in, repeats the success handling for
     * that user.
     */
    private void showMessageAndRetry(String pMessage) {
        ToastUtils.showToast(pMessage);
        if (App.getCurrentUser() != null) {
            onLoginSuccess(App.getCurrentUser());
        }
    }

    public void dismissDialog() {
        try {
            // The dialog of a finishing activity is left alone, and any dismiss error is logged
            // rather than thrown.
            if (mLoadingDialog != null && !mActivity.isFinishing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    private void showErrorAndDismiss(String pMessage) {

        ToastUtils.postToast(pMessage);
        dismissDialog();
    }

    private void showLoginFailed() {
        ToastUtils.postToast(App.getStringFormatted(R.string.wx_login_faile));
        dismissDialog();
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess(UserInfo dataUserInfo) {
        if (dataUserInfo != null) {
            // Local state is written first: the login count, the saved user, the uid, a cleared
            // mock_uid, and the mobile number under key 11 when present.
            SPK.increaseLoginCount();
            LoginHelper.saveUserInfo(dataUserInfo);
            SP2Util.putString("uid", dataUserInfo.uid);
            SP2Util.putString("mock_uid", "");
            if (!TextUtils.isEmpty(dataUserInfo.mobile)) {
                PreferencesUtils.putString(11, dataUserInfo.mobile);
            }
            UmengManager.getInstance().onLogin();
            // Both events are posted after the preferences are written, so handlers that read the
            // stored user data find the new values.
            BusProvider.post(new RefreshUserInfoEvent());
            BusProvider.post(new LoginEvent(dataUserInfo, true));
            // Result code 1 is set on the activity and reaches its caller when the activity
            // finishes.
            mActivity.setResult(1);
            try {
                JSONObject arg = new JSONObject();
                arg.put("uid",dataUserInfo.uid);
            } catch (JSONException e) {
            }
            // An is_register value of "1" marks a new account and is reported as a registration to
            // both analytics SDKs; any other value, null included, is reported as a login.
            if ("1".equals(dataUserInfo.is_register)) {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("userid", dataUserInfo.uid);
                MobclickAgent.onEvent(mActivity, "__register", paramsMap);
                Tracking.setRegisterWithAccountID(dataUserInfo.uid) ;
            } else {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("userid", dataUserInfo.uid);
                MobclickAgent.onEvent(mActivity, "__login", paramsMap);
                Tracking.setLoginSuccessBusiness(dataUserInfo.uid);
            }
            MobclickAgent.onProfileSignIn("wx", dataUserInfo.uid);
            // The login result is set last, after all storage and reporting.
            LoginSingleton.getInstance().setLoginResult(true);
        } else {
            // A null user ends as a failed result with a login-failed toast.
            LoginSingleton.getInstance().setLoginResult(false);
            ToastUtils.showStringRes(R.string.login_fail);
        }
    }
}
