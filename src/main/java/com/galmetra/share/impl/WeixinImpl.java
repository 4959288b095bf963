/*
 * Wraps the WeChat open SDK for login, link, image and mini-program sharing, and for launching
 * mini programs. Sharing enters through share, which holds a lock on this object while shareByLib
 * picks a route from the share type and the ShareInfo flags. A route either hands off to
 * ShareUtils or downloads the thumbnail and then builds a SendMessageToWX.Req in shareWx,
 * sharePicture or shareMiniProgram, each of which registers the caller's runnable with WXAction
 * under the request's transaction id. Login runs from authorize, then requestUserInfo (given the
 * SDK response), which swaps the code for a token and profile and, for the login state, continues
 * into setWeixinUserInfo; results reach mRequestListener, which removeAllListener clears.
 */
package com.galmetra.share.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galmetra.App;
import com.galmetra.Constans;
import com.galmetra.bean.MiniProgram;
import com.galmetra.control.download.FileDownListener;
import com.galmetra.network.ApiClient;
import com.galmetra.network.Kind;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.model.RetrofitException;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.share.BaseAuthorize;
import com.galmetra.share.ShareInfo;
import com.galmetra.share.WxAuthInfo;
import com.galmetra.share.config.ShareConstants;
import com.galmetra.share.listener.AuthListener;
import com.galmetra.utils.ArticleUtils;
import com.galmetra.utils.DeviceUtils;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.Loger;
import com.galmetra.utils.PackageUtils;
import com.galmetra.utils.ShareUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;
import com.galmetra.warmtown.wxapi.WXAction;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Extends BaseAuthorize, which supplies mContext and mKey; every request here goes through an
 * IWXAPI bound to an app id.
 */
public class WeixinImpl extends BaseAuthorize {
    /**
     * Edge length in pixels of the square thumbnail that each share path scales to before encoding
     * it into thumbData.
     */
    public static final int THUMB_SIZE = 100;
    /**
     * Sent as the state of the auth request; in requestUserInfo a state equal to this value leads
     * to the server login, and any other state can return the raw profile JSON instead.
     */
    public static final String WX_LOGIN_STATE = "login";
    public static String current_wx_appid;
    /**
     * Package name checked through PackageUtils before shareWx and sharePicture build anything; if
     * it is missing they only show a toast.
     */
    public static String WX_PACKAGE_NAME = "com.tencent.mm";
    /**
     * Created in the constructor; openApp, shareWx and sharePicture rebuild it from mKey if it is
     * null, but authorize, shareMiniProgram and registerApp use it without that check.
     */
    private IWXAPI mApi;
    private AuthListener mListener;
    /**
     * Receives the outcome of requestUserInfo and setWeixinUserInfo; while it is null those
     * results are dropped without notice.
     */
    private ResponseParamsListener mRequestListener;

    /**
     * The base constructor runs first, so mContext must already be usable when the SDK API is
     * created here with signature checking turned on.
     */
    public WeixinImpl(String wxId) {
        super(wxId);
        mApi = WXAPIFactory.createWXAPI(mContext, wxId, true);
    }

    /**
     * The app is registered with mKey before WeChat is opened, so this also works after mApi has
     * been recreated.
     */
    public void openApp(Activity activity) {
        if (mApi == null)
            mApi = WXAPIFactory.createWXAPI(mContext, mKey, true);
        mApi.registerApp(mKey);
        mApi.openWXApp();
    }


    /**
     * Sends a WeChat OAuth request only when the client is installed; otherwise it shows a toast
     * and nothing else happens.
     */
    @Override
    public void authorize(Activity activity) {
        if (mApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // Asks for the user-info scope, which requestUserInfo relies on when it fetches the
            // profile with the returned token.
            req.scope = "snsapi_userinfo";
            req.state = WX_LOGIN_STATE;
            // The current millisecond time serves as the transaction id that WeChat echoes back in
            // its response.
            req.transaction = String.valueOf(System.currentTimeMillis());
            mApi.sendReq(req);
        } else {
            ToastUtils.showCustomRes(R.string.wx_no_support);

        }
    }

    /**
     * Routes by share type: a timeline flag or native flag equal to 1 hands off to ShareUtils, and
     * everything else is built here. Each download callback continues to the share on both
     * completion and error, so the share goes ahead whether or not the thumbnail download
     * succeeds.
     */
    public void shareByLib(Activity activity, int shareType, ShareInfo shareInfo, Runnable runnable) {
        switch (shareType) {
            case Constans.WXF_PIC:
                // For a timeline picture, flag 1 opens the ShareUtils confirm flow; any other
                // value, or a null shareInfo, goes to sharePicture with session false. A null
                // shareInfo then ends in the share_fail toast if WeChat is installed.
                if (shareInfo != null && shareInfo.share_way_wechat_timeline == 1) {
                    ShareUtils.shareWithConfirm(activity, shareInfo, true);
                } else {
                    sharePicture(activity, shareInfo, false, runnable);
                }
                break;
            // Timeline link share; a null shareInfo does nothing at all here, unlike the picture
            // cases.
            case Constans.WXF:
                if (shareInfo != null) {
                    if (shareInfo.share_way_wechat_timeline == 1) {
                        shareOneKey(activity, shareType, shareInfo, true);
                    } else {
                        ArticleUtils.downloadImage(shareInfo.thumb, new FileDownListener() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                shareWx(shareInfo, false, runnable);
                            }

                            @Override
                            public void error(BaseDownloadTask task, Throwable e) {
                                super.error(task, e);
                                shareWx(shareInfo, false, runnable);
                            }
                        });
                    }
                }
                break;
            // Session share with three outcomes: flag 1 goes native through shareOneKey; flag 2
            // with a non-null miniProgram sends a mini program; any other combination, such as
            // flag 2 with a null miniProgram, falls back to a session link through shareWx(…,
            // true, …).
            case Constans.WX:
                if (shareInfo != null) {
                    if (shareInfo.share_way_wechat == 1) {//原生分享
                        shareOneKey(activity, shareType, shareInfo, true);
                    } else if (shareInfo.share_way_wechat == 2 && shareInfo.miniProgram != null) {//小程序
                        ArticleUtils.downloadImage(shareInfo.thumb, new FileDownListener() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                shareMiniProgram(shareInfo, runnable);
                            }

                            @Override
                            public void error(BaseDownloadTask task, Throwable e) {
                                super.error(task, e);
                                shareMiniProgram(shareInfo, runnable);
                            }
                        });
                    } else {
                        ArticleUtils.downloadImage(shareInfo.thumb, new FileDownListener() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                shareWx(shareInfo, true, runnable);
                            }

                            @Override
                            public void error(BaseDownloadTask task, Throwable e) {
                                super.error(task, e);
                                shareWx(shareInfo, true, runnable);
                            }
                        });
                    }
                }
                break;
            // Session picture share; flag 1 goes native, and anything else, including a null
            // shareInfo, is built by sharePicture with session true.
            case Constans.WX_PIC:
                if (shareInfo != null && shareInfo.share_way_wechat == 1) {
                    shareOneKey(activity, shareType, shareInfo, true);
                } else {
                    sharePicture(activity, shareInfo, true, runnable);
                }
                break;
        }
    }

    /**
     * 微信分享接口
     */
    @Override
    public void share(Activity activity, int shareType, ShareInfo shareInfo, Runnable runnable) {
        // The toast is shown before the lock is taken. The lock covers only the synchronous
        // routing, not the download callbacks that later call shareWx or shareMiniProgram.
        ToastUtils.showCustomRes(R.string.open_wx);
        synchronized (this) {
            shareByLib(activity, shareType, shareInfo, runnable);
        }
    }

    /**
     * Maps a share type onto a ShareUtils call. The confirm flag for the timeline types depends
     * only on whether isSessionType is non-null, not on its value, and every call in this class
     * passes true. Unknown types do nothing.
     */
    public void shareOneKey(Activity activity, int shareType, ShareInfo shareInfo, Boolean isSessionType) {
        switch (shareType) {
            case Constans.WXF_PIC:
            case Constans.WXF:
                ShareUtils.shareWithConfirm(activity, shareInfo, isSessionType != null);
                break;
            case Constans.WX:
                ShareUtils.shareTextToWeChat(activity, shareInfo);
                break;
            case Constans.WX_PIC:
                ShareUtils.shareImgToWeChat(activity, shareInfo);
                break;
        }
    }

    /**
     * Builds and sends a link card. The URL, title, description and thumbnail come from shareInfo,
     * and the session flag picks both the chat or timeline scene and which URL is used.
     */
    private void shareWx(ShareInfo shareInfo, boolean session, Runnable runnable) {
        String url;
        if (PackageUtils.isAppInstalled(WX_PACKAGE_NAME)) {
            if (mApi == null) {
                mApi = WXAPIFactory.createWXAPI(mContext, mKey, true);
            }
            if (shareInfo == null) {
                ToastUtils.showStringRes(R.string.share_fail);
            } else {
                mApi.registerApp(mKey);
                String thumbUrl = shareInfo.thumb;
                // 初始化一个WXWebpageObject对象
                WXWebpageObject webpage = new WXWebpageObject();

                // Chat shares always use url; timeline shares use share_friend_url when it is
                // non-empty. For example, url "a" and share_friend_url "b" give "b" on the
                // timeline and "a" in a chat.
                url = shareInfo.url;
                if (!session) {
                    if (!TextUtils.isEmpty(shareInfo.share_friend_url))
                        url = shareInfo.share_friend_url;
                }

                webpage.webpageUrl = url;

                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareInfo.title;
                // The title is passed through as given, but an empty description is replaced by
                // the wx_share_des string.
                msg.description = TextUtils.isEmpty(shareInfo.description) ? App.getStringFormatted(R.string.wx_share_des) : shareInfo.description;
                Bitmap thumb = null;
                // Thumbnail order: load thumbUrl if it is set, otherwise use the launcher icon.
                // Any exception, including a null bitmap reaching createScaledBitmap, falls back
                // to the icon. The finally block recycles the source bitmap only after its scaled
                // copy has been encoded into bytes.
                try {
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        thumb = ShareUtils.loadBitmap(thumbUrl);
                    } else {
                        thumb = BitmapFactory.decodeResource(App.getAppResources(), R.drawable.ic_launcher);
                    }
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                    msg.thumbData = ShareUtils.bitmapToBytes(thumbBmp, true);
                } catch (Exception e) {
                    thumb = BitmapFactory.decodeResource(App.getAppResources(), R.drawable.ic_launcher);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                    msg.thumbData = ShareUtils.bitmapToBytes(thumbBmp, true);
                } finally {
                    if (thumb != null) {
                        thumb.recycle();
                    }
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The millisecond time doubles as the WXAction key, so two requests built in the
                // same millisecond would get the same id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // The session flag picks chat versus timeline, and it is the same flag that chose
                // the URL above.
                if (session) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                if (runnable != null) {
                    // The runnable is stored under this transaction so it can be looked up by the
                    // id the SDK reports back; with a null runnable nothing is registered.
                    WXAction.getInstance().register(req.transaction, runnable);
                }
                mApi.sendReq(req);

            }
        } else {
            ToastUtils.showStringRes(R.string.wechat_client_inavailable);
        }
    }

    /**
     * Like shareWx, but it sends an image. The title also falls back to a default, webpageUrl is
     * set only when a URL exists, and shareInfo.bitmap can provide the picture when there is no
     * thumb URL.
     */
    private void sharePicture(Activity activity, ShareInfo shareInfo,boolean session, Runnable runnable) {
        String url;
        if (PackageUtils.isAppInstalled(WX_PACKAGE_NAME)) {
            if (mApi == null) {
                mApi = WXAPIFactory.createWXAPI(mContext, mKey, true);
            }
            if (shareInfo == null) {
                ToastUtils.showStringRes(R.string.share_fail);
            } else {
                mApi.registerApp(mKey);
                String thumbUrl = shareInfo.thumb;
                // 初始化一个WXWebpageObject对象
                WXWebpageObject webpage = new WXWebpageObject();

                url = shareInfo.url;
                if (!session) {
                    if (!TextUtils.isEmpty(shareInfo.share_friend_url))
                        url = shareInfo.share_friend_url;
                }

                // An empty URL leaves webpageUrl unset instead of assigning an empty string.
                if (!TextUtils.isEmpty(url)) {
                    webpage.webpageUrl = url;
                }

                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = TextUtils.isEmpty(shareInfo.title) ? App.getStringFormatted(R.string.wx_share_title) : shareInfo.title;
                msg.description = TextUtils.isEmpty(shareInfo.description) ? App.getStringFormatted(R.string.wx_share_des) : shareInfo.description;
                Bitmap thumb = null;
                try {
                    // Picture order: thumbUrl, then shareInfo.bitmap, then the launcher icon.
                    // Because finally recycles whichever one was used, a bitmap passed in through
                    // shareInfo cannot be used by the caller afterwards.
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        thumb = ShareUtils.loadBitmap(thumbUrl);

                    } else {
                        if (shareInfo.bitmap != null) {
                            thumb = shareInfo.bitmap;
                        } else {
                            thumb = BitmapFactory.decodeResource(App.getAppResources(), R.drawable.ic_launcher);
                        }
                    }
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                    msg.thumbData = ShareUtils.bitmapToBytes(thumbBmp, true);
                    // Replaces the webpage object built above, so the message is sent as an image
                    // of the full unscaled bitmap, with the scaled copy used only as thumbData.
                    msg.mediaObject = new WXImageObject(thumb);
                } catch (Exception e) {
                    thumb = BitmapFactory.decodeResource(App.getAppResources(), R.drawable.ic_launcher);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
                    msg.thumbData = ShareUtils.bitmapToBytes(thumbBmp, true);
                    msg.mediaObject = new WXImageObject(thumb);
                } finally {
                    if (thumb != null) {
                        thumb.recycle();
                    }
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                if (session) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                if (runnable != null) {
                    WXAction.getInstance().register(req.transaction, runnable);
                }
                mApi.sendReq(req);

            }
        } else {
            ToastUtils.showStringRes(R.string.wechat_client_inavailable);
        }
    }

    // args: [0] SendAuth.Resp, [1] state, optional [2] app id
    @Override
    public void requestUserInfo(Activity activity, Object... args) {
        SendAuth.Resp resp = (SendAuth.Resp) args[0];
        String state = args[1].toString();
        // The app id defaults to this literal and is replaced by args[2] when that is present and
        // non-empty; the secret is then looked up for whichever id was chosen.
        String wxId = "YOUR_WECHAT_APP_ID";
        if (args.length > 2)
            wxId = args[2].toString();
        if (TextUtils.isEmpty(wxId)) {
            wxId = "YOUR_WECHAT_APP_ID";
        }
        String secret = "YOUR_WX_APP_ID";
        if (!TextUtils.isEmpty(wxId)) {
            secret = ShareConstants.getWxSecret(wxId);
        }
        Loger.log("微信授权成功");
        // Exchanges the auth code for a token using the authorization_code grant, then uses the
        // token and openid to fetch the profile. No RxSchedulers transformer is applied here,
        // unlike in setWeixinUserInfo.
        ApiClient.api.service().getWxAccessToken("authorization_code", wxId, secret, resp.code)
                .flatMap(wxAuthInfo -> ApiClient.api.service().getWxUserInfo(wxAuthInfo.access_token, wxAuthInfo.openid))
                .subscribe(response -> {
                    if (response != null) {
                        // With a listener and a non-login state, the listener gets the profile as
                        // JSON with a null map. Otherwise setWeixinUserInfo runs with the same
                        // state. For example, state "bind" with no listener still goes on to the
                        // server login, carrying "bind".
                        if (!WX_LOGIN_STATE.equals(state) && mRequestListener != null) {
                            mRequestListener.onSuccess(true, 0, null, JsonUtils.toJson(response));
                        } else {
                            setWeixinUserInfo(activity, response, state);
                        }
                    }
                }, throwable -> {
                    // Failures are reported only when a listener is set; isNetWork is true only
                    // for a RetrofitException of kind NETWORK.
                    if (mRequestListener != null) {
                        boolean isNetWork = false;
                        if (throwable instanceof RetrofitException) {
                            isNetWork = ((RetrofitException) throwable).getKind() == Kind.NETWORK;
                        }
                        mRequestListener.onFail(isNetWork, (Exception) throwable);
                    }
                });
    }

    /**
     * Saves the nickname and gender to preferences, then sends the profile and device id to the
     * wechatLogin endpoint with the caller's state. Results are delivered through the main-thread
     * transformer.
     */
    private void setWeixinUserInfo(Activity activity, WxAuthInfo response, String state) {
        if (response != null) {
            PreferencesUtils.putString(13, response.nickname);
            PreferencesUtils.putString(15, response.getGendar());
            ApiClient.api.service().wechatLogin(state, "3", response.nickname, response.headimgurl, response.sex, response.openid
                    , response.unionid, response.country, response.province, response.city, DeviceUtils.getDeviceId())
                    .compose(RxSchedulers.mainThreadTransformer())
                    .subscribe((ResponseBody body) -> {
                        // A null activity skips the listener entirely.
                        if (activity == null)
                            return;
                        if (mRequestListener != null) {
                            // The response body is read once, and only when a listener exists; the
                            // listener gets both the parsed map and the raw string.
                            String responseString = body.string();
                            Map<String, String> keyValue = JsonUtils.toMap(responseString);
                            mRequestListener.onSuccess(true, 0, keyValue, responseString);
                        }
                    }, e -> {
                        if (mRequestListener != null) {
                            boolean isNetWork = false;
                            if (e instanceof RetrofitException) {
                                isNetWork = ((RetrofitException) e).getKind() == Kind.NETWORK;
                            }
                            mRequestListener.onFail(isNetWork, (Exception) e);
                        }
                    });
        }
    }

    @Override
    public void bindAccount(Activity activity, Object... args) {
        // Binding uses exactly the login path, so any difference between binding and logging in
        // comes only from the arguments, chiefly the state in args[1].
        requestUserInfo(activity, args);
    }

    /**
     * 设置AuthListener
     */
    @Override
    public void setAuthListener(AuthListener listener) {
        mListener = listener;
    }

    public AuthListener getAuthListener() {
        return mListener;
    }


    @Override
    public void setRequestListener(ResponseParamsListener listener) {
        mRequestListener = listener;
    }

    @Override
    public void removeAllListener() {
        mListener = null;
        mRequestListener = null;
    }





    /**
     * Sends a mini-program card to a chat only. shareInfo and its miniProgram must be non-null,
     * which shareByLib checks before calling. It uses mApi directly, without the null check or
     * registerApp call done in the other share paths.
     */
    public void shareMiniProgram(ShareInfo shareInfo, Runnable runnable) {
        String url = shareInfo.url;
        String thumbUrl = shareInfo.thumb;
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        // The card carries shareInfo.url as webpageUrl next to the mini program's serid, path and
        // type.
        miniProgram.webpageUrl = url;
        miniProgram.miniprogramType = shareInfo.miniProgram.miniprogramType;
        miniProgram.userName = shareInfo.miniProgram.serid;
        miniProgram.path = shareInfo.miniProgram.path;
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = shareInfo.title;
        msg.description = shareInfo.description;

        Bitmap bmp = null;

        // Uses the same thumbnail rules as shareWx: the URL, then the launcher icon, with the icon
        // also used on any exception and the source recycled after encoding.
        try {
            if (!TextUtils.isEmpty(thumbUrl)) {
                bmp = ShareUtils.loadBitmap(thumbUrl);
            } else {
                bmp = BitmapFactory.decodeResource(App.getAppResources(), R.drawable.ic_launcher);
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = ShareUtils.bitmapToBytes(thumbBmp, true);
        } catch (Exception e) {
            bmp = BitmapFactory.decodeResource(App.getAppResources(), R.drawable.ic_launcher);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = ShareUtils.bitmapToBytes(thumbBmp, true);
        } finally {
            if (bmp != null) {
                bmp.recycle();
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        if (runnable != null) {
            WXAction.getInstance().register(req.transaction, runnable);
        }


        mApi.sendReq(req);

    }

    public void jumpToWeapp(String appId, String sreid, String path) {
        // Builds a new IWXAPI for the given appId instead of using mApi, and always launches the
        // release build of the mini program; exceptions are not caught.
        final IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
        WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
        launchMiniProgramReq.userName = sreid; // 填小程序原始id
        launchMiniProgramReq.path = path; // 拉起小程序页面的可带参路径
        launchMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(launchMiniProgramReq);
    }

    /**
     * Same launch, but the type comes from miniProgram. Any exception, such as from a null
     * miniProgram, is printed and not thrown.
     */
    public void jumpToWeapp(MiniProgram miniProgram) {
        try {
            final IWXAPI api = WXAPIFactory.createWXAPI(mContext, miniProgram.appId);
            WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
            launchMiniProgramReq.userName = miniProgram.serid; // 填小程序原始id
            launchMiniProgramReq.path = miniProgram.path; // 拉起小程序页面的可带参路径
            launchMiniProgramReq.miniprogramType = miniProgram.miniprogramType;
            api.sendReq(launchMiniProgramReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerApp(String key) {
        // Registers mApi under a caller-supplied key, which may differ from mKey.
        mApi.registerApp(key);
    }
}
