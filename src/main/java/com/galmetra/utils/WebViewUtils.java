/*
 * Configures Android WebViews, wires JavaScript bridge handlers that let web pages call native
 * features, asks for runtime permissions, and tears down or wipes WebView state. Static helpers
 * such as applyWebSettings, applyTextZoom and bindDownloadListener work on any WebView passed in.
 * The singleton from getInstance holds the permission dialog, which checkPermissions creates and
 * onPermissionResult dismisses. registerJsBridgeHandlers maps part of the JsBridgeMethod names to
 * private handlers; each handler gets the page's string payload and, for some names, answers
 * through the CallBackFunction. Cleanup goes the other way: destroyWebViewAsync blanks and
 * detaches a view on the main thread, and clearWebViewData deletes on-disk WebView data on a
 * background thread.
 */
package com.galmetra.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.galmetra.App;
import com.galmetra.bean.InstallCallback;
import com.galmetra.bean.SpreadApp;
import com.galmetra.bean.SubmitResponse;
import com.galmetra.bean.ad.AdPosition;
import com.galmetra.control.BusProvider;
import com.galmetra.control.Logcat;
import com.galmetra.control.download.FileDownManager;
import com.galmetra.control.glideimageview.util.DisplayUtil;
import com.galmetra.control.myjsbridge.BridgeWebView;
import com.galmetra.control.myjsbridge.CallBackFunction;
import com.galmetra.control.rxpermissions2.Permission;
import com.galmetra.control.rxpermissions2.RxPermissions;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.helper.RewardVideoAdManager;
import com.galmetra.network.ApiClient;
import com.galmetra.network.NetUtils;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.action.Action0;
import com.galmetra.network.model.BaseResponseModel;
import com.galmetra.ui.TownPage;
import com.galmetra.ui.dialog.MyProgressDialog;
import com.galmetra.warmtown.BuildConfig;
import com.galmetra.warmtown.R;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtils {
    private static String[] platformNames = {
            "PRIVATE",
            "SINA_WEIBO",
            "BAIDU",
            "KAIXIN",
            "QQ",
            "RENREN",
            "TENCENT_WEIBO",
            "WEIXIN",
    };
    /**
     * Static, so one map is shared by every caller in the process; HashMap is not synchronized, so
     * access from more than one thread needs outside locking.
     */
    public static final HashMap<String, Boolean> flags = new HashMap<>();

    /**
     * Kept on the singleton so that onPermissionResult can dismiss the dialog that
     * checkPermissions showed. Each checkPermissions call that finds a missing permission
     * overwrites this reference with a new dialog.
     */
    private AlertDialog permissionDialog;
    private TakeGalleryOrCamera<Fragment> takeGalleryOrCamera;

    //页面的日夜间模式
    public static final String dayModeScript = "javascript:article.setDayMode(%d);";

    /**
     * 配置WebView必须的属性
     */
    public static void applyWebSettings(WebView webView, boolean resetFont) {
        // A null view or null settings makes the whole call a no-op, so callers can pass a view
        // that may not exist yet.
        if (webView == null) {
            return;
        }
        WebSettings webSettings = webView.getSettings();
        if (webSettings == null) {
            return;
        }
        // When resetFont is true, text zoom is pinned to 100 percent, which undoes any scaling
        // applied earlier by applyTextZoom. applyDefaultWebSettings always passes true.
        if (resetFont) {
            webSettings.setTextZoom(100);
        }
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // JavaScript is enabled inside a try so that a failure here does not skip the remaining
        // settings. It is enabled again further down without the guard.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Multiple windows are supported only on API 19 (KitKat) and below; on newer versions the
        // flag is false.
        boolean isLowKitKat = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
        webSettings.setSupportMultipleWindows(isLowKitKat);
        // From Lollipop on, HTTP resources inside HTTPS pages are blocked. Older versions keep
        // their default behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // CookieManager is process-wide, so accepting cookies here affects every WebView in the
        // app. Third-party cookies are set per view and can only be set from Lollipop on.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Strictly above KitKat, so this block runs on API 20 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            // Remote debugging of page contents is turned on only when App reports debug mode. The
            // setting is static and covers all WebViews in the process.
            if (App.isDebugMode()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            webView.setVerticalScrollBarEnabled(true);
            webView.setVerticalScrollbarOverlay(true);

            webView.setLongClickable(true);
            webView.setScrollbarFadingEnabled(true);
            // Renders the view on a hardware layer. Together with the scrollbar settings above,
            // this is applied only inside the API check.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setAllowFileAccess(true);

        // In debug mode every load bypasses the cache. In other modes the WebView keeps its
        // default cache mode.
        if (App.isDebugMode()) {//调试模式下不缓存页面
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // Runs for every non-null view, after all version-specific settings.
        webView.setScrollContainer(false);

    }

    /**
     * 配置WebView必须的属性
     */
    public static void applyDefaultWebSettings(WebView webView) {
        // Same as applyWebSettings with the text zoom reset to 100 percent.
        applyWebSettings(webView, true);
    }

    /**
     * 绑定下载监听
     */
    public static void bindDownloadListener(final Context context, WebView webView) {
        // Without a view there is nothing to attach to, so the call is ignored.
        if (webView == null) {
            return;
        }
        // Every download the page starts goes to onDownload, whatever its MIME type or size. Only
        // the URL is used there; the other arguments are passed but ignored.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            onDownload(url, userAgent, contentDisposition, mimetype, contentLength);
        });
    }

    /**
     * 监听h5页面下载
     */
    private static void onDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        // The id is the URL's hashCode, so the same URL always maps to the same id. An empty or
        // null URL keeps SpreadApp's default id.
        SpreadApp mSpreadApp = new SpreadApp();
        mSpreadApp.id = TextUtils.isEmpty(url) ? mSpreadApp.id : url.hashCode();
        mSpreadApp.url = url;
        // The download uses the application context, so it does not depend on the page's activity
        // staying alive.
        FileDownManager.downloadApp(App.getAppContext(), mSpreadApp);
    }

    /**
     * 根据系统字体大小自适应文章页面字体大小
     *
     * @param webView             显示文章内容的WebView
     * @param systemTextSizeIndex 字体大小档位
     */
    public static void applyTextZoom(WebView webView, int systemTextSizeIndex) {

        try {
            float fontScale = App.getAppResources().getConfiguration().fontScale;
            if (webView == null) {
                return;
            }
            // The zoom is a base percentage times the system fontScale, truncated to an int. For
            // example, index 2 with fontScale 1.15 gives 106 × 1.15 = 121.9, so the zoom is 121.
            // Index 1, and any index other than 0, 2 or 3, uses the base of 100.
            switch (systemTextSizeIndex) {
                case 0:
                    webView.getSettings().setTextZoom((int) (91 * fontScale));
                    break;
                case 2:
                    webView.getSettings().setTextZoom((int) (106 * fontScale));
                    break;
                case 3:
                    webView.getSettings().setTextZoom((int) (118 * fontScale));
                    break;
                default:
                    webView.getSettings().setTextZoom((int) (100 * fontScale));
                    break;
            }
            Loger.log("初始化文字大小完毕");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class. JVM class
     * initialization runs it once and is thread-safe, with no explicit locking.
     */
    private static class SingletonHolder {
        private static final WebViewUtils INSTANCE = new WebViewUtils();
    }

    /**
     * All callers share this one instance, and with it the permissionDialog field.
     */
    public static WebViewUtils getInstance() {
        return SingletonHolder.INSTANCE;

    }

    /**
     * JSbrige全部注册的方法
     */
    public void registerJsBridgeHandlers(final BridgeWebView webView, final Fragment fragment, MyProgressDialog progressDialog, CompositeDisposable disposable) {

        // Each lambda captures webView or fragment, so both stay referenced for as long as the
        // bridge holds the handler. Handlers run whenever the page calls the matching name; the
        // payload arrives as a raw string.
        webView.registerHandler(JsBridgeMethod.COPY_TEXT, (data, callBackFunction) -> {
            copyText(data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.COPY_TEXT_WITHOUT_PROMPT, (data, callBackFunction) -> {
            copyTextWithoutPrompt(data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.SET_TEXT_FONT_SIZE, (data, callBackFunction) -> {
            setTextFontSize(webView, data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.SYSTEM_SHARE, (data, callBackFunction) -> {
            systemShare(fragment, data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.SAVE_IMAGE, (data, callBackFunction) -> {
            saveImage(fragment, data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.APP_INSTALL, (data, callBackFunction) -> {
            appInstall(data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.APP_INSTALLS, (data, callBackFunction) -> {
            queryAppInstalls(data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.OPEN_HIDE_INTENT, (data, callBackFunction) -> {
            openHideIntent(fragment, data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.OPEN_APP_BY_PACKAGE_NAME, (data, callBackFunction) -> {
            openAppByPackageName(data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.IS_NOTIFICATION_ENABLED, (data, callBackFunction) -> {
            isNotificationEnabled(data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.OPEN_NOTIFICATION_SETTING, (data, callBackFunction) -> {
            openNotificationSetting(data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.GET_MOBILE_INFO, (data, callBackFunction) -> {
            getMobileInfo(data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.REFRESH_USER_INFO, (data, callBackFunction) -> {
            refreshUserInfo(data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.UMENG_CUSTOM_EVENT, (data, callBackFunction) -> {
            umengCustomEvent(fragment, data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.GET_ENCRYPT_PARAMS_BY_AES, (data, callBackFunction) -> {
            getEncryptParamsByAES(data, callBackFunction);
        });
        webView.registerHandler(JsBridgeMethod.PLAY_REWARD_VIDEO, (data, callbackFunction) -> {
            playRewardVideo(fragment, data, callbackFunction);
        });
        webView.registerHandler(JsBridgeMethod.GET_REWARD_INFO_AND_PLAY, (data, callbackFunction) -> {
            getRewardInfoAndPlay(fragment, data, callbackFunction);
        });
        // cashWechat is an instance method, unlike the other handlers, so it is reached through
        // this singleton.
        webView.registerHandler(JsBridgeMethod.CASH_WECHAT, (data, callbackFunction) -> {
            cashWechat(fragment, data, callbackFunction);
        });

    }

    private static void copyText(String data, CallBackFunction callBackFunction) {
        // An empty payload is ignored. No reply is sent to the page in either case.
        if (!TextUtils.isEmpty(data)) {
            ClipboardUtil.copyText(data);
        }
    }

    private static void copyTextWithoutPrompt(String data, CallBackFunction callBackFunction) {
        // Same as copyText except that the toast is turned off through the false argument.
        if (!TextUtils.isEmpty(data)) {
            ClipboardUtil.copyTextOptionalToast(data, false);
        }
    }

    private static void setTextFontSize(BridgeWebView webView, String data, CallBackFunction callBackFunction) {
        if (!TextUtils.isEmpty(data)) {
            // The payload is the size index as text, with 1 passed as the fallback. Index 1 has no
            // case of its own in applyTextZoom, so it gets the 100 percent base.
            int mScreenFontSizeIndex = BaseDataParse.parseInt(data, 1);
            applyTextZoom(webView, mScreenFontSizeIndex);
        }
    }

    private static void systemShare(Fragment fragment, String data, CallBackFunction callBackFunction) {
        try {
            // Sends the payload as plain text to whatever app handles ACTION_SEND. Exceptions,
            // such as no app handling the intent or a detached fragment, are printed and
            // swallowed.
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.putExtra(Intent.EXTRA_TEXT, data);
            textIntent.setType("text/plain");
            fragment.startActivity(textIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveImage(Fragment fragment, String data, CallBackFunction callBackFunction) {
        // Storage permission is requested on every call. The granted flag and any error are routed
        // to the helpers below.
        new RxPermissions(fragment).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                granted -> {
                    saveImageToGallery(data, granted);
                }, throwable -> {
                    logPermissionError(throwable);
                });
    }

    private static void saveImageToGallery(String data, Boolean granted) throws Exception {
        // With permission and a non-empty URL, the image is downloaded. When permission is denied,
        // a toast asks the user to grant storage access in the phone's settings.
        if (granted) {//拥有权限
            if (!TextUtils.isEmpty(data)) {
                ImageUtils.downloadImage(data, true);
            }
        } else {//权限被拒绝
            ToastUtils.postToast("请打开手机管家，授予App读写手机存储权限");
        }
    }

    private static void logPermissionError(Throwable throwable) throws Exception {
        // Errors from the permission request are logged only; the page gets no reply.
        Logcat.error(throwable, "setScreenBrightness");
    }

    private static void appInstall(String data, CallBackFunction callBackFunction) {
        // The payload is a JSON object with pkg, index and need_open. The reply goes out before
        // any launch and echoes index so the page can match it. For example,
        // {"pkg":"p","index":"3","need_open":"1"} with p installed replies
        // {"is_install":"1","index":"3"} and then launches p.
        if (TextUtils.isEmpty(data)) return;
        Map<String, String> map = JsonUtils.toMap(data);
        if (map == null) return;
        String pkg = map.get("pkg");
        String index = map.get("index");
        int openFlag = BaseDataParse.parseInt(map.get("need_open"));
        InstallCallback callback = new InstallCallback();
        boolean isInstall = PackageUtils.isAppInstalled(pkg);
        callback.is_install = isInstall ? "1" : "0";
        callback.index = index;
        callBackFunction.onCallBack(JsonUtils.toJson(callback));
        Logger.d("pkg %s is_install %s ", pkg, isInstall);
        // The app is launched only when need_open parses to exactly 1 and the package is
        // installed.
        if (1 == openFlag && isInstall) PackageUtils.launchApp(pkg);
    }

    private static void queryAppInstalls(String data, CallBackFunction callBackFunction) {
        if (TextUtils.isEmpty(data)) return;
        // The payload is a JSON array of package names. Each name becomes a one-key object, so
        // ["a","b"] with only a installed becomes [{"a":"1"},{"b":"0"}].
        ArrayList<String> pkgs = JsonUtils.parseList(data, String.class);
        JsonArray array = new JsonArray();
        if (!ListUtils.isEmpty(pkgs)) {
            for (String pkg : pkgs) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty(pkg, PackageUtils.isAppInstalled(pkg) ? "1" : "0");
                array.add(jsonObject);
            }
            callBackFunction.onCallBack(JsonUtils.toJson(array));
        }
        // When the list is null or empty, this is the only reply and it carries an empty array.
        callBackFunction.onCallBack(JsonUtils.toJson(array));
    }

    private static void openHideIntent(Fragment fragment, String data, CallBackFunction callBackFunction) {
        // The payload is a JSON object with hide_intent, a URI to view, and package_name, used as
        // a fallback.
        if (TextUtils.isEmpty(data)) return;
        Map<String, String> map = JsonUtils.toMap(data);
        if (map == null) return;
        String hide_intent = map.get("hide_intent");
        String package_name = map.get("package_name");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hide_intent));
            // NEW_TASK lets the target start in its own task, separate from this app's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(intent);
        } catch (Exception e) {
            // Any exception while building or starting the intent, such as no activity handling
            // the URI, falls back to launching package_name. Nothing happens if package_name is
            // empty.
            e.printStackTrace();
            if (TextUtils.isEmpty(package_name)) return;
            PackageUtils.launchAppOrToast(App.getAppContext(), package_name, null);
        }
    }

    private static void openAppByPackageName(String data, CallBackFunction callBackFunction) {
        // Here the payload is the bare package name, not JSON.
        if (TextUtils.isEmpty(data)) return;
        PackageUtils.launchAppOrToast(App.getAppContext(), data, null);
    }

    private static void isNotificationEnabled(String data, CallBackFunction callBackFunction) {
        // From KitKat on, the reply is "1" or "0" from NotificationSetUtil. Older versions always
        // reply "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean result = NotificationSetUtil.isNotificationEnabled(App.getAppContext());
            callBackFunction.onCallBack(result ? "1" : "0");
        } else {
            callBackFunction.onCallBack("1");
        }
    }

    private static void openNotificationSetting(String data, CallBackFunction callBackFunction) {
        // Below KitKat the call does nothing. No reply is sent in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NotificationSetUtil.openNotificationSetting(App.getAppContext(), null);
        }
    }

    private static void getMobileInfo(String data, CallBackFunction callBackFunction) {
        // Every value in the reply is a string. The package name is a fixed literal, and density
        // is truncated, so 2.75 becomes "2".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("apppackage", "com.galmetra.warmtown");
        jsonObject.addProperty("appversion", BuildConfig.VERSION_NAME);
        jsonObject.addProperty("osversion", Build.VERSION.RELEASE);
        jsonObject.addProperty("imei", DeviceUtils.getImei());
        jsonObject.addProperty("androidid", DeviceUtils.getAndroidId());
        jsonObject.addProperty("mac", DeviceUtils.getMacAddress());
        jsonObject.addProperty("vendor", Build.MANUFACTURER);
        jsonObject.addProperty("brand", Build.BRAND);
        jsonObject.addProperty("model", Build.MODEL);
        jsonObject.addProperty("density", String.valueOf((int) DisplayUtil.getDensity(App.getAppContext())));
        jsonObject.addProperty("orientation", "L");
        jsonObject.addProperty("screenheight", String.valueOf((int) App.screenHeight));
        jsonObject.addProperty("screenwidth", String.valueOf((int) App.screenWidth));
        // The location request is started as a side effect. The reply below is sent at once and
        // does not wait for any location.
        LocationDKUtils.requestLocation(App.getAppContext());
        callBackFunction.onCallBack(jsonObject.toString());
    }

    private static void refreshUserInfo(String data, CallBackFunction callBackFunction) {
        // Only posts the event on the bus for subscribers to refresh user data. The page gets no
        // reply.
        BusProvider.post(new RefreshUserInfoEvent());
    }

    private static void umengCustomEvent(Fragment fragment, String data, CallBackFunction callBackFunction) {
        // The payload is used as the event id. An empty payload logs nothing.
        if (!TextUtils.isEmpty(data)) MobclickAgent.onEvent(fragment.getActivity(), data);
    }

    private static void getEncryptParamsByAES(String data, CallBackFunction callBackFunction) {
        // The reply has the shape {"header":{...},"p":"..."}. The header holds the common network
        // params, skipping any pair with an empty key or value.
        JSONObject jsonObject = new JSONObject();
        try {
            ArrayList<Pair<String, String>> commonParams = NetUtils.getCommonParams(0);
            JSONObject jsonHeaders = new JSONObject();
            for (Pair<String, String> pair : commonParams) {
                if (!TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
                    jsonHeaders.put(pair.first, pair.second);
                }
            }
            jsonObject.put("header", jsonHeaders);
            // An empty payload still gets a reply, with the header only and no "p" key.
            if (TextUtils.isEmpty(data)) {
                callBackFunction.onCallBack(jsonObject.toString());
                return;
            }
            ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            // A payload that is not a JSON object throws JSONException, which is printed. In that
            // case the page gets no reply at all.
            JSONObject jsonParams = new JSONObject(data);
            Iterator<String> iterator = jsonParams.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonParams.opt(key);
                // JSON null is normalized to Java null so that it is filtered out together with
                // empty values. For example, {"a":1,"b":"","c":null} keeps only a, as "1".
                if (JSONObject.NULL.equals(value)) value = null;
                if (value == null || TextUtils.isEmpty(value.toString())) continue;
                params.add(new Pair<String, String>(key, value.toString()));
            }
            // "p" stays an empty string when no pair survives filtering.
            String encryptParams = "";
            if (!ListUtils.isEmpty(params))
                encryptParams = NetUtils.encryptParams(params);
            jsonObject.put("p", encryptParams);
            callBackFunction.onCallBack(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void playRewardVideo(Fragment fragment, String data, CallBackFunction callbackFunction) {
        // reward_video_ad holds the ad position as a nested JSON string that is parsed a second
        // time into AdPosition. video_reward_info is passed through unchanged.
        Map<String, String> map = JsonUtils.toMap(data);
        //广告位信息
        String adPositionObj = map.get("reward_video_ad");
        AdPosition adPosition = JsonUtils.fromJson(adPositionObj, AdPosition.class);
        //激励视频上报信息
        String video_reward_info = map.get("video_reward_info");
        // A missing position or empty channel gets an immediate failure reply with success set to
        // 0 and a message saying the ad position info is wrong.
        if (adPosition == null || TextUtils.isEmpty(adPosition.channel)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("success", 0);
            jsonObject.addProperty("msg", "广告位信息错误");
            callbackFunction.onCallBack(jsonObject.toString());
            return;
        }
        // Only these three channel strings are played. For them, RewardVideoAdManager receives the
        // callback and is the one that answers the page.
        if ("topon".equals(adPosition.channel)
                || "QQ".equals(adPosition.channel)
                || "TOUTIAO".equals(adPosition.channel)) {
            RewardVideoAdManager.getInstance().playRewardVideo(fragment.getActivity(), video_reward_info, adPosition, callbackFunction);
        } else {
            // Any other channel gets a failure reply with a message saying the ad type is not
            // supported.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("success", 0);
            jsonObject.addProperty("msg", "不支持的广告类型");
            callbackFunction.onCallBack(jsonObject.toString());
            return;
        }
    }

    private static void getRewardInfoAndPlay(Fragment fragment, String data, CallBackFunction callbackFunction) {
        Map<String, String> map = JsonUtils.toMap(data);
        //激励视频上报信息
        String video_reward_info = map.get("video_reward_info");
        // Without reward info the call returns silently, and the page gets no reply.
        if (TextUtils.isEmpty(video_reward_info)) return;
        // The bytes use the platform default charset. URL_SAFE uses '-' and '_' instead of '+' and
        // '/', and NO_WRAP leaves out line breaks, so the result can travel as a single request
        // value.
        String base64EncodeString = new String(Base64.encode(video_reward_info.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        // The server response, observed on the main thread, supplies both the ad position and the
        // reward info that are actually played.
        ApiClient.api.service().submitVideoAd(base64EncodeString)
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(submitResponse -> {
                    onRewardInfoLoaded(fragment, callbackFunction, submitResponse);
                }, throwable -> {
                    onRewardInfoError(throwable);
                });
    }


    private static void onRewardInfoLoaded(Fragment fragment, CallBackFunction callbackFunction, BaseResponseModel<SubmitResponse> submitResponse) throws Exception {
        // Takes the ad position and reward info from the server response, not from the page's
        // payload.
        AdPosition adPosition = submitResponse.items.getRewardVideoAd();
        RewardVideoAdManager.getInstance().playRewardVideo(fragment.getActivity(), submitResponse.items.video_reward_info, adPosition, callbackFunction);
    }

    private static void onRewardInfoError(Throwable throwable) throws Exception {
        // On a network error the user sees a toast, and the page gets no callback.
        ToastUtils.showError(throwable);
    }

    private void cashWechat(Fragment fragment, String data, CallBackFunction callbackFunction) {
        JsonUtils.toMap(data);
        // The raw payload goes to TownPage unchanged. The page receives an empty-string reply only
        // when TownPage runs the Runnable.
        TownPage.requestCashOut(fragment.getActivity(), data, new Runnable() {
            @Override
            public void run() {
                callbackFunction.onCallBack("");
            }
        });
    }

    public void checkPermissions(final Fragment fragment,

                                 boolean finishIfNoPermission,
                                 boolean include_camera,
                                 final Action0 onAllPermissionGrant,
                                 CompositeDisposable disposable) {
        Observable<Boolean> permissionObservable;
        // Four permissions are always checked; CAMERA is checked too, but it only counts when
        // include_camera is true.
        int state_permission = ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_PHONE_STATE);
        int wifi_permission = ActivityCompat.checkSelfPermission(fragment.getContext(),
                Manifest.permission.ACCESS_WIFI_STATE);
        int read_permission = ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int write_permission = ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camera_permission = ActivityCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.CAMERA);
        // If any required permission is missing, the dialog and the system request below start
        // together. Otherwise the action runs at once.
        if (state_permission != PackageManager.PERMISSION_GRANTED ||
                wifi_permission != PackageManager.PERMISSION_GRANTED ||
                read_permission != PackageManager.PERMISSION_GRANTED ||
                write_permission != PackageManager.PERMISSION_GRANTED ||
                (include_camera && camera_permission != PackageManager.PERMISSION_GRANTED)) {

            // The dialog is not cancelable, so only its buttons close it. Close dismisses it and
            // may finish the activity; Go to settings opens the app's detail settings and leaves
            // the dialog showing.
            permissionDialog = new AlertDialog.Builder(fragment.getActivity())
                    .setTitle("提示")
                    .setMessage(R.string.permissions_prompt_phone_state)
                    .setNegativeButton("关闭", (dialog, which) -> {
                        onPermissionDenied(finishIfNoPermission, fragment, dialog, which);
                    })
                    .setPositiveButton("去设置", (dialog, which) -> {
                        onPermissionSettings(fragment, dialog, which);
                    })
                    .setCancelable(false)
                    .create();
            permissionDialog.show();

            // The permission set requested matches the one checked above, with CAMERA added only
            // when include_camera is true.
            if (include_camera) {
                permissionObservable = new RxPermissions(fragment)
                        .request(Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA);
            } else {
                permissionObservable = new RxPermissions(fragment)
                        .request(Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // The request's Boolean result is passed to onPermissionResult, which may dismiss the
            // dialog above.
            Disposable perDisposable = permissionObservable.subscribe(
                    permission -> onPermissionResult(onAllPermissionGrant, permission));

            // Adding to the caller's container lets the subscription be disposed with the page. If
            // it is null, the subscription is not tracked.
            if (disposable != null) {
                disposable.add(perDisposable);
            }
        } else {
            // Fast path: the action runs synchronously on the calling thread when everything is
            // already granted.
            onAllPermissionGrant.call();
        }

    }

    private static void onPermissionDenied(boolean finishIfNoPermission, Fragment fragment, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The activity is finished only when the caller asked for it. Otherwise the page stays
        // open without the permissions.
        if (finishIfNoPermission) {
            fragment.getActivity().finish();
        }
    }

    private static void onPermissionSettings(Fragment fragment, DialogInterface dialog, int which) {
        // The dialog is not dismissed here. It stays up until a grant result or the Close button.
        DeviceUtils.openAppDetailSettings(fragment.getActivity());
    }

    private void onPermissionResult(Action0 onAllPermissionGrant, Boolean granted) throws Exception {
        // A false result leaves the dialog up, so the user can still go to settings or close it.
        if (granted) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            onAllPermissionGrant.call();
        }
    }

    public void checkDefaultPermissions(Fragment fragment,
                                        boolean finishIfNoPermission,
                                        final Action0 onAllPermissionGrant,
                                        CompositeDisposable disposable) {
        // The default check excludes CAMERA.
        checkPermissions(fragment, finishIfNoPermission, false, onAllPermissionGrant, disposable);
    }

    public TakeGalleryOrCamera<Fragment> getTakeGalleryOrCamera() {
        return takeGalleryOrCamera;
    }

    /**
     * Each value must match the name the page's JavaScript calls, including case.
     * registerJsBridgeHandlers registers only part of these names.
     */
    public static class JsBridgeMethod {

        //页面内下载app
        public static final String DOWNLOAD_APP = "downloadApp";

        public static final String OPEN_SOURCE_URL = "openSourceUrl";

        public static final String SHARE_WXF = "shareWxf";

        public static final String CLOSE_WINDOW = "closeWindow";

        public static final String SHARE_WXHY = "shareWxhy";

        public static final String SHARE_TO_WECHAT_TIMELINE = "share2WeChatTimelineByOneKey";

        public static final String SHARE_TO_WECHAT_FRIENDS_IMAGE = "share2WeChatFriendsImageByOneKey";

        public static final String SHARE_TO_WECHAT_FRIENDS = "share2WeChatFriendsByOneKey";

        public static final String SHARE_IMG_WX = "shareImgWx";

        public static final String SHARE_IMG_WXF = "shareImgWxf";
        //进入微信
        public static final String START_WX = "startWx";

        public static final String JUMP_UPPER = "jumpUpper";

        public static final String START_SETTING = "startSetting";

        public static final String TO_USER_CENTER_PAGE = "to_user_center_page";

        public static final String TO_HOME_PAGE = "to_home_page";

        public static final String CHAT_WITH_QQ = "chat_with_qq";
        public static final String JOIN_QQ_GROUP = "joinQQGroup";

        public static final String GO_BACK_AND_OPEN_NEW = "goBackAndOpenNew";
        //webview返回上一页面
        public static final String GO_BACK = "goBack";

        public static final String JUMP_TO_WEAPP = "jumpToWeapp";
        //分享小程序
        public static final String SHARE_MINI_PROGRAM = "shareMiniProgram";
        //H5控制页面的标题
        public static final String SET_TITLE = "setTitle";

        public static final String GOTO_APP_DETAIL_SETTING = "gotoAppDetailSetting";
        //android端复制文本
        public static final String COPY_TEXT = "copyText";
        //android端复制文本（不带toast）
        public static final String COPY_TEXT_WITHOUT_PROMPT = "copyTextWithoutPrompt";

        public static final String SAVE_IMAGE = "saveImage";
        //WAP站跳转到登录页
        public static final String WAP_LOGIN = "wap_login";
        //获取某一个App是否已安装
        public static final String APP_INSTALL = "appInstall";

        public static final String OPEN_APP_BY_PACKAGE_NAME = "openAppByPackageName";

        public static final String OPEN_HIDE_INTENT = "openHideIntent";

        public static final String IS_NOTIFICATION_ENABLED = "isNotificationEnabled";

        public static final String OPEN_NOTIFICATION_SETTING = "openNotificationSetting";

        public static final String AGENT_BACK_EVENT = "agentBackEvent";

        public static final String GET_MOBILE_INFO = "get_mobile_info";

        public static final String REFRESH_USER_INFO = "RefreshUserInfo";

        public static final String CLICK_BACK = "clickBack";
        //跳转到邀请页面
        public static final String TO_INVITE_PAGE = "to_invite_page";

        public static final String SET_TITLE_BAR_BUTTON = "setTitleBarButton";
        //显示领取奖励的弹窗
        public static final String SHOW_REWARD_DIALOG = "show_reward_dialog";

        public static final String TO_TAB_PAGE = "to_tab_page";
        //获取AES加密后的请求参数
        public static final String GET_ENCRYPT_PARAMS_BY_AES = "getEncryptParamsByAES";
        //友盟自定义事件上报
        public static final String UMENG_CUSTOM_EVENT = "umeng_custom_event";
        //播放激励视频
        public static final String PLAY_REWARD_VIDEO = "play_reward_video";
        //获取激励视频上报信息并播放视频广告
        public static final String GET_REWARD_INFO_AND_PLAY = "getRewardInfoAndPlay";

        public static final String SHOW_CLOSE_GUIDE = "show_close_guide";
        //微信提现
        public static final String CASH_WECHAT = "cash_wechat";
        //页面内友盟事件统计
        public static final String UMENG_TRACK_EVENT = "umeng_track_event";
        //打开提现记录页
        public static final String OPEN_WITHDRAW_RECORD = "open_withdraw_record";
        //查询应用是否已经安装
        public static final String APP_INSTALLS = "appInstalls";
        //字体大小适配
        public static final String SET_TEXT_FONT_SIZE = "setTextFontSize";
        //系统分享
        public static final String SYSTEM_SHARE = "systemShare";

    }

    public static void clearWebViewData(final Activity act) {
        // Deleting files runs off the main thread. A null activity makes the task a no-op.
        RunUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (act != null) {
                    try {
                        // Database failures are caught separately so that the directory cleanup
                        // below still runs.
                        act.deleteDatabase("webview.db");
                        act.deleteDatabase("webviewCache.db");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // app_webview sits next to files under the app's data directory. For example,
                    // files at <data>/files gives <data>/app_webview. webviewCache sits inside the
                    // cache directory.
                    final File webKit = new File(act.getFilesDir().getParent() + "/app_webview");
                    final File webCache = new File(act.getCacheDir().getAbsolutePath() + "/webviewCache");
                    if (webCache.exists()) {
                        deleteRecursively(webCache);
                    }
                    if (webKit.exists()) {
                        deleteRecursively(webKit);
                    }
                }
            }
        });
    }

    public static void deleteRecursively(File file) {
        try {
            // Directories are walked depth first and each regular file is deleted. An exception is
            // caught in the call where it happens, so only that branch of the walk stops.
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                } else {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroyWebViewAsync(final WebView webView) {
        try {
            // Emits one item through the main-thread transformer. Its value is only passed on to
            // releaseWebView, and errors are printed.
            Observable.just(1)
                    .compose(RxSchedulers.mainThreadTransformer())
                    .subscribe(dummy -> {
                        releaseWebView(webView, dummy);
                    }, Throwable::printStackTrace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void releaseWebView(WebView webView, Integer dummy) throws Exception {
        // Posts the cleanup to the UI thread, since WebView methods must be called there.
        RunUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearWebView(webView);
            }
        });
    }

    private static void clearWebView(WebView webView) {
        if (webView != null) {
            // The page is replaced with about:blank before loading stops. The clients are then
            // cleared so no callbacks reach the old owners, and finally the view is detached from
            // its parent if it has one.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            ViewGroup vp = (ViewGroup) webView.getParent();
            if (vp != null) {
                vp.removeView(webView);
            }
        }
    }
}
