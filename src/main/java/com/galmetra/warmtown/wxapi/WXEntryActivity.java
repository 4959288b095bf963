/*
 * Receives results that WeChat sends back to the app and routes them by response type. onCreate
 * and onNewIntent hand each incoming intent to the SDK's handleIntent, which calls back onReq or
 * onResp on this activity. onResp picks an app id, fetches the WeixinImpl for it and that object's
 * AuthListener, and then acts on the response type. For a login it reports the outcome to that
 * listener; after a mini program returns it opens a page or the splash screen; after a successful
 * share it runs the WXAction registered for the transaction. Most branches finish the activity
 * once handled, while payment and unmatched types only log or do nothing.
 */
package com.galmetra.warmtown.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galmetra.activity.MoreActivity;
import com.galmetra.activity.SplashActivity;
import com.galmetra.bean.WxMiniModel;
import com.galmetra.share.AuthorizeManager;
import com.galmetra.share.impl.WeixinImpl;
import com.galmetra.share.listener.AuthListener;
import com.galmetra.ui.WebAdFragment;
import com.galmetra.ui.WebViewFragment;
import com.galmetra.utils.JsonUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final static int marker = 0x21020001;
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must exist before any handleIntent call, including the one in onNewIntent, which
        // reuses this field.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one instead of the
        // intent that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        req.getType();
    }

    private void onShowMessage(ShowMessageFromWX.Req showReq) {
        WXMediaMessage mediaMessage = showReq.message;
        WXAppExtendObject extendObject = (WXAppExtendObject) showReq.message.mediaObject;
        StringBuffer msg = new StringBuffer();
        msg.append("description: ").append(mediaMessage.description)
                .append("\nextInfo: ").append(extendObject.extInfo)
                .append("\nfilePath: ").append(extendObject.filePath);
        try {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("time", System.currentTimeMillis());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void forwardToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        String appId;
        // A non-empty WeixinImpl.current_wx_appid wins; otherwise the same fixed id used in
        // onCreate is the fallback.
        if (!TextUtils.isEmpty(WeixinImpl.current_wx_appid)) {
            appId = WeixinImpl.current_wx_appid;
        } else {
            appId = "YOUR_WECHAT_APP_ID";
        }
        // Clearing the shared id means it applies to one response only; a later response with
        // nothing set falls back to the fixed id again.
        WeixinImpl.current_wx_appid = null;
        WeixinImpl weixin = AuthorizeManager.get().getInstance(WeixinImpl.class,
                appId, true);
        // The listener may be null, so every branch checks it before notifying.
        AuthListener weixinListener = weixin.getAuthListener();
        Logger.t("WXEntryActivity").d(resp);
        switch (resp.getType()) {
            // 授权登录
            case ConstantsAPI.COMMAND_SENDAUTH:
                // Any error code other than OK notifies the listener of a failure and finishes
                // the activity.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        SendAuth.Resp authResp = ((SendAuth.Resp) resp);
                        if (weixinListener != null) {
                            weixinListener.onComplete(authResp);
                        }
                        finish();
                        break;
                    // A cancel is reported as onFail(true, null), a denial or any other error as
                    // onFail(false, null).
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    default:
                        if (weixinListener != null) {
                            weixinListener.onFail(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL, null);
                        }
                        finish();
                        break;
                }
                break;
            // 支付
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                // Payment results are only logged and do not finish the activity.
                Logger.t("WXEntryActivity").d("onPayFinish, errCode= %s response.transaction %s", resp.errCode);
                break;
            // 微信展示消息
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: {
                // A message shown from WeChat is reported to the listener the same way as a
                // cancelled login.
                if (weixinListener != null) {
                    weixinListener.onFail(true, null);
                }
                finish();
            }
            break;
            // 打开小程序
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: {
                String extMsg = ((WXLaunchMiniProgram.Resp) resp).extMsg;
                if (!TextUtils.isEmpty(extMsg)) {
                    // If parsing yields null, no page is opened, though the activity still
                    // finishes below. An is_wap of 1 opens a web view with an empty title, and any
                    // other value goes through startUrl.
                    WxMiniModel wxMiniModel = JsonUtils.fromJson(extMsg, WxMiniModel.class);
                    if (wxMiniModel != null && wxMiniModel.is_wap == 1) {
                        MoreActivity.startWebViewWithTitle(this, "", wxMiniModel.url);
                    } else if (wxMiniModel != null) {
                        MoreActivity.startUrl(this, wxMiniModel.url);
                    }
                } else {
                    // With no extMsg, the splash screen is started as a launcher main intent in a
                    // new task, resetting that task if needed.
                    Intent intent = new Intent(this, SplashActivity.class);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                }
                finish();
            }
            break;
            // 发送消息到微信，成功后执行按 transaction 注册的动作
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                // The registered action runs only for a successful send that carries a non-empty
                // transaction; failures and missing transactions just finish.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    if (!TextUtils.isEmpty(resp.transaction)) {
                        WXAction.getInstance().runAction(resp.transaction);
                    }
                }
                finish();
            }
            break;
        }
    }

}
