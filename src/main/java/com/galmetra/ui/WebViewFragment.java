/*
 * Hosts a bridge-enabled web page inside a fragment and lets the page drive native actions.
 * onCreateView reads the arguments and inserts a BridgeWebView into nonVideoLayout.
 * onActivityCreated then applies settings, installs the chrome and page clients, wires the back
 * and close buttons, loads the url and registers named handlers that the page calls to share,
 * navigate, open other apps or change the title bar. Back presses go through handleBack: it walks
 * web history first, then hands the back press to the page when agentBack is set, and otherwise
 * finishes the activity. The static openUrlFromJson and openPage turn a JSON payload into a bundle
 * and open this fragment, WebAdFragment or a browser. Lifecycle callbacks forward resume and pause
 * to the web view, and teardown clears sticky events and singleton listeners.
 */
package com.galmetra.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.galmetra.ActivityManager;
import com.galmetra.Constans;
import com.galmetra.UMUtils;
import com.galmetra.activity.MainActivity;
import com.galmetra.activity.MoreActivity;
import com.galmetra.bean.MiniProgram;
import com.galmetra.bean.SpreadApp;
import com.galmetra.control.BusProvider;
import com.galmetra.control.download.FileDownListener;
import com.galmetra.control.download.FileDownManager;
import com.galmetra.control.myjsbridge.BridgeWebChromeClient;
import com.galmetra.control.myjsbridge.BridgeWebView;
import com.galmetra.control.myjsbridge.CallBackFunction;
import com.galmetra.control.netstatus.NetCheckUtils;
import com.galmetra.event.CheckTapEvent;
import com.galmetra.event.LoginEvent;
import com.galmetra.event.NetEvent;
import com.galmetra.event.RefreshWebViewData;
import com.galmetra.listener.CallBackSingleton;
import com.galmetra.listener.LoginSingleton;
import com.galmetra.listener.OperatListener;
import com.galmetra.network.NetUtils;
import com.galmetra.share.AuthorizeManager;
import com.galmetra.share.ShareInfo;
import com.galmetra.share.impl.WeixinImpl;
import com.galmetra.ui.dialog.MyProgressDialog;
import com.galmetra.utils.AndroidBug5497Workaround;
import com.galmetra.utils.ArticleUtils;
import com.galmetra.utils.BaseDataParse;
import com.galmetra.utils.DeviceUtils;
import com.galmetra.utils.ImageLoaderHelper;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.ListUtils;
import com.galmetra.utils.PackageUtils;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.RxStickyBus;
import com.galmetra.utils.StringUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.utils.WebViewUtils;
import com.galmetra.warmtown.R;
import com.galmetra.widget.FrameView;
import com.galmetra.widget.swipeback.app.SwipeBackActivity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewFragment extends MyFragment implements OperatListener {

    /**
     * Bound by ButterKnife in onCreateView, so these views are null before that call.
     */
    @BindView(R.id.fv_frame)
    FrameView mFrameView;
    @BindView(R.id.pb_progress)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_title)
    TextView txtTitle;
    @BindView(R.id.tv_close)
    TextView tvClose;
    @BindView(R.id.iv_more)
    ImageView iv_more;
    @BindView(R.id.right_textView)
    TextView right_textView;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.new_title)
    View new_title;
    @BindView(R.id.img_guide_item)
    ImageView img_guide_item;

    /**
     * Created in code rather than inflated from the layout, so it only exists after onCreateView;
     * many methods below null-check it for that reason.
     */
    private BridgeWebView webView;
    /**
     * Filled from the arguments, by setUrl or by loadUrlInternal; onLoginEvent reloads whatever
     * value it holds.
     */
    private String url;
    /**
     * handleBack compares this with "PUSH" to decide between relaunching the app and finishing the
     * activity.
     */
    private String fromType = "";
    private MyProgressDialog progressDialog;
    private WeixinImpl weixinImpl;
    /**
     * Set by the page through the "agentBackEvent" handler. While true, the back and close buttons
     * send "clickBack" to the page instead of finishing the activity.
     */
    private boolean agentBack;
    /**
     * Stays false until the first onResume, so the page gets no "webOnResume" signal when it is
     * first shown.
     */
    private boolean hasResumed;

    /**
     * Cleared in onDestroy.
     */
    protected ArrayList<String> cachedItems = new ArrayList<>();
    private Disposable disposable;
    private String pageTitle;
    /**
     * True when created through newInstance. When false, loadUrlInternal applies
     * AndroidBug5497Workaround to the host activity.
     */
    private boolean external = false;
    /**
     * Passed to loadPage with every load; readArguments defaults it to true when "need_param" is
     * absent.
     */
    private boolean needParam = true;
    @BindView(R.id.nonVideoLayout)
    ViewGroup nonVideoLayout;
    /**
     * Each key in this list is removed from RxStickyBus in onDestroy.
     */
    private List<String> stickyKeys = new ArrayList<>();
    /**
     * Read from "enable_swipe_back"; when false, onCreateView turns off swiping on a
     * SwipeBackActivity host.
     */
    private boolean swipeBackEnabled = true;

    /**
     * Marks the page as external, so the keyboard workaround is skipped. Because need_param and
     * enable_swipe_back are not put in the bundle, readArguments falls back to true for both.
     */
    public static WebViewFragment newInstance(String url) {
        Bundle bundle = new Bundle(3);
        bundle.putBoolean("is_external", true);
        bundle.putString("url", url);
        final WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binding must come before anything that touches the bound views. readArguments sets
     * swipeBackEnabled, which is checked right after it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_jsbridge_webview, container, false);
        ButterKnife.bind(this, rootView);
        RunUtils.run(() -> {
            readArguments();
        });
        if (!swipeBackEnabled) {
            FragmentActivity activity = getActivity();
            // Swiping can only be turned off when the host is a SwipeBackActivity; other hosts are
            // left as they are.
            if (activity != null && activity instanceof SwipeBackActivity) {
                SwipeBackActivity swipeBackActivity = (SwipeBackActivity) activity;
                swipeBackActivity.setSwipeBackEnable(false);
            }
        }
        webView = new BridgeWebView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // Inserting at index 0 places the web view under every other child of nonVideoLayout, so
        // overlays declared in the layout stay on top.
        nonVideoLayout.addView(webView, 0, params);
        return rootView;
    }

    /**
     * getArguments() is dereferenced without a check, so the fragment must be created with
     * arguments. A missing "is_external" reads as false, while missing need_param and
     * enable_swipe_back read as true.
     */
    private void readArguments() {
        url = getArguments().getString("url");
        external = getArguments().getBoolean("is_external");
        needParam = getArguments().getBoolean("need_param", true);
        swipeBackEnabled = getArguments().getBoolean("enable_swipe_back", true);
    }

    /**
     * Returns null before onCreateView has created the web view.
     */
    public String getCurrentUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long start = System.currentTimeMillis();
        // Every share and app-jump handler below uses this instance, so it must be set before the
        // page can call them.
        weixinImpl = (WeixinImpl) AuthorizeManager.get().
                getInstance(WeixinImpl.class, "YOUR_WECHAT_APP_ID");

        WebViewUtils.applyDefaultWebSettings(webView);

        // Both clients are installed before the first load so that title, progress and error
        // callbacks for the first page reach this fragment.
        setupChromeClient(webView, start);

        setupWebViewClient(webView);

        WebViewUtils.bindDownloadListener(getActivity(), webView);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(v -> onBackClick(v));
        tvClose.setOnClickListener(v -> onCloseClick(v));
        // With no url, a blank page is loaded, and the bridge handlers below are still registered.
        if (TextUtils.isEmpty(url)) {
            webView.loadUrl("about:blank");
        } else {
            loadUrl(url);
        }
        // Created before registerJsHandlers because the last step there passes it to WebViewUtils.
        progressDialog = new MyProgressDialog(getContext(), R.string.commiting);
        registerJsHandlers();
        // Shows the retry frame immediately if the device is offline at startup, rather than
        // waiting for progress callbacks.
        checkNetworkState();
    }

    private void onBackClick(View view) {
        handleBack();
    }

    /**
     * Unlike handleBack, this never walks web history. It either lets the page handle the close or
     * finishes the activity directly.
     */
    private void onCloseClick(View view) {
        if (agentBack && (webView != null)) {
            webView.callHandler("clickBack", null, null);
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

    }

    /**
     * Only stores a non-empty url and does not load it; loading happens in onActivityCreated or
     * through loadUrl.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
    }

    public void loadUrl(String url) {
        RunUtils.run(() -> {
            loadUrlInternal(url);
        });

    }

    /**
     * An empty argument keeps the previous this.url, so the server url is derived from it.
     * loadPage, however, still receives the argument itself. The url is stored even when the web
     * view does not exist yet, so a later load can use it.
     */
    private void loadUrlInternal(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }
        if (webView == null) return;
        webView.setServerUrl(StringUtils.extractServerUrl(this.url));
        if (webView != null) {
            webView.loadPage(url, needParam);
        }
        // Applied on every load of a page that is not external, not just the first one.
        if (!external && getActivity() != null) {
            AndroidBug5497Workaround.assistActivity(getActivity());
        }
    }

    /**
     * Back is resolved in three steps: web history, then the page's own handler when agentBack is
     * set, then leaving. After goBack the close button is shown so the user can exit without
     * unwinding the whole history.
     */
    private void handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            tvClose.setVisibility(View.VISIBLE);
        } else {
            if (agentBack && (webView != null)) {
                webView.callHandler("clickBack", null, null);
            } else {
                // When opened from a push with no activities tracked by ActivityManager, the app's
                // own package is launched so that going back does not leave the user with nothing
                // on screen.
                if ("PUSH".equals(fromType) && !ActivityManager.getInstance().hasActivities()) {
                    PackageUtils.launchApp(PackageUtils.getAppPackageName());
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * Each name is the string the page uses to call native code. Each lambda passes the page's raw
     * data string and the reply function to a private method. Most of these methods never call the
     * reply function.
     */
    private void registerJsHandlers() {
        webView.registerHandler("downloadApp", (data, function) -> handleDownloadApp(data, function));
        webView.registerHandler("openSourceUrl", (data, function) -> handleOpenSourceUrl(data, function));
        webView.registerHandler("closeWindow", (data, function) -> handleCloseWindow(data, function));
        webView.registerHandler("shareWxf", (data, function) -> shareToTimeline(data, function));
        webView.registerHandler("shareWxhy", (data, function) -> shareToWeChatFriend(data, function));
        webView.registerHandler("share2WeChatTimelineByOneKey", (data, function) -> shareOneKeyTimeline(data, function));
        webView.registerHandler("share2WeChatFriendsByOneKey", (data, function) -> shareOneKeyFriend(data, function));
        webView.registerHandler("share2WeChatFriendsImageByOneKey", (data, function) -> shareOneKeyFriendImage(data, function));
        webView.registerHandler("shareImgWxf", (data, function) -> shareImageTimeline(data, function));
        webView.registerHandler("shareImgWx", (data, function) -> shareImageWeChat(data, function));
        webView.registerHandler("startWx", (data, function) -> startWeChat(data, function));
        webView.registerHandler("jumpUpper", (data, function) -> handleJumpUpper(data, function));
        webView.registerHandler("to_home_page", (data, function) -> toHomePage(data, function));
        webView.registerHandler("to_tab_page", (data, function) -> toTabPage(data, function));
        webView.registerHandler("to_user_center_page", (data, function) -> toUserCenterPage(data, function));
        webView.registerHandler("to_user_center_page", (data, function) -> toUserCenterPageAlt(data, function));
        webView.registerHandler("to_invite_page", (data, function) -> toInvitePage(data, function));
        webView.registerHandler("chat_with_qq", (data, function) -> chatWithQq(data, function));
        webView.registerHandler("joinQQGroup", (data, function) -> joinQqGroup(data, function));
        webView.registerHandler("startSetting", (data, function) -> startSetting(data, function));
        webView.registerHandler("goBack", (data, function) -> handleGoBack(data, function));
        webView.registerHandler("goBackAndOpenNew", (data, function) -> goBackAndOpenNew(data, function));
        webView.registerHandler("jumpToWeapp", (data, function) -> jumpToWeapp(data, function));
        webView.registerHandler("shareMiniProgram", (data, function) -> shareMiniProgram(data, function));
        webView.registerHandler("gotoAppDetailSetting", (data, function) -> openAppSettings(data, function));
        // Returning false leaves long-press handling to the web view's default behaviour.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        webView.registerHandler("agentBackEvent", (data, function) -> setAgentBack(data, function));
        webView.registerRawHandler("setTitleBarButton", (data, function) -> setTitleBarButtonHandler(data, function));
        webView.registerHandler("open_withdraw_record", (data, function) -> openWithdrawRecord(data, function));
        webView.registerHandler("show_close_guide", (data, function) -> showCloseGuide(data, function));
        webView.registerHandler("umeng_track_event", (data, function) -> umengTrackEvent(data, function));
        // Registers further handlers shared with other web pages. It passes the progress dialog
        // and the inherited disposables container.
        WebViewUtils.getInstance().registerJsBridgeHandlers(webView, this, progressDialog, disposables);
    }

    /**
     * Empty data is ignored. A parse or download failure is only logged, and nothing is sent back
     * to the page.
     */
    private void handleDownloadApp(String data, CallBackFunction function) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            SpreadApp spreadApp = JsonUtils.fromJson(data, SpreadApp.class);
            downloadSpreadApp(spreadApp);
        } catch (Exception e) {
            Logger.e(e, "downloadApp");
        }
    }

    private void handleOpenSourceUrl(String data, CallBackFunction function) {
        openUrlFromJson(getContext(), data);
    }

    private void handleCloseWindow(String data, CallBackFunction function) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Every share handler goes through parseShareInfo and stops on null. Each records the share
     * with a channel label before sharing; the Constans value selects timeline (WXF) or friend
     * (WX).
     */
    private void shareToTimeline(String data, CallBackFunction function) {
        ShareInfo info = parseShareInfo(data);
        if (info == null) return;
        ArticleUtils.recordShare(info.id, "WEIXIN_CIRCLE", info.from);
        weixinImpl.share(getActivity(), Constans.WXF, info, null);
    }

    private void shareToWeChatFriend(String data, CallBackFunction function) {
        ShareInfo info = parseShareInfo(data);
        if (info == null) return;
        ArticleUtils.recordShare(info.id, "WEIXIN", info.from);
        weixinImpl.share(getActivity(), Constans.WX, info, null);
    }

    private void shareOneKeyTimeline(String data, CallBackFunction function) {
        ShareInfo info = parseShareInfo(data);
        if (info == null) return;
        ArticleUtils.recordShare(info.id, "WEIXIN_CIRCLE", info.from);
        // The only one-key share that passes true as the last argument; the friend variants pass
        // null.
        weixinImpl.shareOneKey(getActivity(), Constans.WXF, info, true);
    }

    private void shareOneKeyFriend(String data, CallBackFunction function) {
        ShareInfo info = parseShareInfo(data);
        if (info == null) return;
        ArticleUtils.recordShare(info.id, "WEIXIN", info.from);
        weixinImpl.shareOneKey(getActivity(), Constans.WX, info, null);
    }

    /**
     * Same as the friend share, except that the WX_PIC type asks for an image share.
     */
    private void shareOneKeyFriendImage(String data, CallBackFunction function) {
        final ShareInfo info = parseShareInfo(data);
        if (info == null) return;
        ArticleUtils.recordShare(info.id, "WEIXIN", info.from);
        weixinImpl.shareOneKey(getActivity(), Constans.WX_PIC, info, null);
    }

    /**
     * When only a list of thumbnails is given, its first entry becomes the image. The share starts
     * only when the download completes, and a failed download shows a toast instead.
     */
    private void shareImageTimeline(String data, CallBackFunction function) {
        final ShareInfo info = parseShareInfo(data);
        if (info == null) return;
        if (TextUtils.isEmpty(info.thumb) && !ListUtils.isEmpty(info.thumbs)) {
            info.thumb = info.thumbs.get(0);
        }
        FileDownListener downListener = new FileDownListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                weixinImpl.share(getActivity(), Constans.WXF_PIC, info, () -> notifyShareCallback());
            }

            private void notifyShareCallback() {
                // Tells the page the image share finished, through its "shareCallback" handler
                // with empty data.
                webView.callHandler("shareCallback", "", null);
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                ToastUtils.showStringRes(R.string.share_fail);
            }
        };
        ArticleUtils.downloadImage(info.thumb, downListener);
    }

    /**
     * Same flow as shareImageTimeline, but shares to a friend with WX_PIC.
     */
    private void shareImageWeChat(String data, CallBackFunction function) {
        final ShareInfo info = parseShareInfo(data);
        if (info == null) return;
        if (TextUtils.isEmpty(info.thumb) && !ListUtils.isEmpty(info.thumbs)) {
            info.thumb = info.thumbs.get(0);
        }
        FileDownListener downListener = new FileDownListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                weixinImpl.share(getActivity(), Constans.WX_PIC, info, () -> notifyShareCallback());
            }

            private void notifyShareCallback() {
                webView.callHandler("shareCallback", "", null);
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                ToastUtils.showStringRes(R.string.share_fail);
            }
        };
        ArticleUtils.downloadImage(info.thumb, downListener);
    }

    private void startWeChat(String data, CallBackFunction function) {
        weixinImpl.openApp(getActivity());
    }

    private void handleJumpUpper(String data, CallBackFunction function) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * MainActivity is started first, and a CheckTapEvent naming the tab is then posted on the bus
     * for its subscribers.
     */
    private void toHomePage(String data, CallBackFunction function) {
        startActivity(new Intent(getActivity(), MainActivity.class));
        BusProvider.post(new CheckTapEvent("home"));
    }

    /**
     * The tab name comes from the "tab_name" key. Unlike openUrlFromJson, this method uses the
     * parsed map without a null check.
     */
    private void toTabPage(String data, CallBackFunction function) {
        final Map<String, String> resultMap = JsonUtils.toMap(data);
        startActivity(new Intent(getActivity(), MainActivity.class));
        BusProvider.post(new CheckTapEvent(resultMap.get("tab_name")));
    }

    private void toUserCenterPage(String data, CallBackFunction function) {
        startActivity(new Intent(getActivity(), MainActivity.class));
        BusProvider.post(new CheckTapEvent("user_center"));
    }

    private void toUserCenterPageAlt(String data, CallBackFunction function) {
        startActivity(new Intent(getActivity(), MainActivity.class));
        BusProvider.post(new CheckTapEvent("user_center"));
    }

    private void toInvitePage(String data, CallBackFunction function) {
        startActivity(new Intent(getActivity(), MainActivity.class));
        BusProvider.post(new CheckTapEvent("novel"));
    }

    private void chatWithQq(String data, CallBackFunction function) {
        chatWithQqNumber(data);
    }

    /**
     * Empty data is ignored; otherwise the data is used as the group key.
     */
    private void joinQqGroup(String data, CallBackFunction function) {
        if (!TextUtils.isEmpty(data)) {
            openQqService(data);
        }
    }

    private void startSetting(String data, CallBackFunction function) {
        PackageUtils.openSettings(getActivity());
    }

    private void handleGoBack(String data, CallBackFunction function) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The new page is opened while the activity still exists, and only then is the current
     * activity finished. With no activity or empty data, nothing happens.
     */
    private void goBackAndOpenNew(String data, CallBackFunction function) {
        if (getActivity() == null) return;
        if (TextUtils.isEmpty(data)) return;
        openUrlFromJson(getContext(), data);
        getActivity().finish();
    }

    /**
     * A payload that does not parse is swallowed, and nothing is sent back to the page.
     */
    private void jumpToWeapp(String data, CallBackFunction function) {
        try {
            final MiniProgram program = JsonUtils.fromJson(data, MiniProgram.class);
            if (program != null) {
                weixinImpl.jumpToWeapp(program);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other share handlers, this one records no share before calling the share
     * implementation.
     */
    private void shareMiniProgram(String data, CallBackFunction function) {
        ShareInfo info = parseShareInfo(data);
        if (info == null) return;
        weixinImpl.share(getActivity(), Constans.WX, info, null);
    }

    private void openAppSettings(String data, CallBackFunction function) {
        DeviceUtils.openAppDetailSettings(getActivity());
    }

    /**
     * Only the exact string "1" turns delegation on; any other value, including null, turns it
     * off.
     */
    private void setAgentBack(String data, CallBackFunction function) {
        agentBack = "1".equals(data);
    }

    /**
     * Reads is_show (default 0), text, text_color, image and callback_function. With an image, the
     * icon is shown or hidden and the text is made invisible. Otherwise the text is shown with the
     * given color. For example, {"is_show":"1","text":"Help","text_color":"#333333"} shows "Help"
     * in dark grey.
     */
    private void setTitleBarButtonHandler(String data, CallBackFunction function) {
        try {
            Map<String, String> map = JsonUtils.toMap(data);
            boolean isShow = 1 == BaseDataParse.parseInt(map.get("is_show"), 0);
            String text = map.get("text");
            String textColor = map.get("text_color");
            String image = map.get("image");
            if (!TextUtils.isEmpty(image)) {
                ImageLoaderHelper.getInstance().displayImage(iv_more, image);
                iv_more.setVisibility(isShow ? View.VISIBLE : View.GONE);
                right_textView.setVisibility(View.INVISIBLE);
            } else {
                iv_more.setVisibility(View.INVISIBLE);
                right_textView.setVisibility(isShow ? View.VISIBLE : View.GONE);
                right_textView.setText(StringUtils.safeText(text));
                // An absent or malformed text_color makes Color.parseColor throw. The catch below
                // swallows it, and because the click wiring comes later, no click listener is set
                // in that case.
                right_textView.setTextColor(Color.parseColor(textColor));
            }
            // Both views call the named page handler with the whole original JSON string,
            // whichever of the two is currently visible.
            String fun = map.get("callback_function");
            if (!TextUtils.isEmpty(fun)) {
                right_textView.setOnClickListener(view -> onRightTextClick(fun, data, view));
                iv_more.setOnClickListener(view -> onMoreIconClick(fun, data, view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 点击右侧文字
     *
     * @param data
     */
    private void onRightTextClick(String fun, String data, View view) {
        webView.callHandler(fun, data, null);
    }

    /**
     * 点击右侧图片
     *
     * @param data
     */
    private void onMoreIconClick(String fun, String data, View view) {
        webView.callHandler(fun, data, null);
    }

    private void openWithdrawRecord(String data, CallBackFunction function) {
        MoreActivity.startFragmentActivity(getActivity(), WithDrawRecordFragment.newInstance());
    }

    private void showCloseGuide(String data, CallBackFunction function) {
        startGuideAnimation();
    }

    /**
     * The raw data string is passed unchanged as the analytics event.
     */
    private static void umengTrackEvent(String data, CallBackFunction function) {
        UMUtils.onEvent(data);
    }

    /**
     * Pulses the guide image between scale 1 and 1.15 on both axes, one cycle every 500 ms, and
     * repeats without end. bringToFront lifts it above the web view, which sits at index 0.
     * Nothing here stops the animation.
     */
    private void startGuideAnimation() {
        img_guide_item.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(img_guide_item, "scaleX", 1F, 1.15F, 1F);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(img_guide_item, "scaleY", 1F, 1.15F, 1F);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        img_guide_item.bringToFront();
        animatorSet.start();
    }

    /**
     * Only a field that parses to exactly 1 makes need_param or enable_swipe_back true. openPage
     * always writes both keys, so the default of true in readArguments never applies to pages
     * opened this way. hot_id, record_time and need_slide are read but are not put into the bundle
     * by openPage.
     */
    public static void openUrlFromJson(Context context, String data) {
        final Map<String, String> resultMap = JsonUtils.toMap(data);
        if (resultMap == null) {
            return;
        }
        String url = resultMap.get("url");
        String taskId = resultMap.get("task_id");
        String hotId = resultMap.get("hot_id");
        String recordTime = resultMap.get("record_time");
        String hasTime = resultMap.get("is_show_time_record");
        String rewardRead = resultMap.get("is_reward_read");
        String slide = resultMap.get("need_slide");
        String baiduAppId = resultMap.get("baidu_appid");
        String url_type = resultMap.get("url_type");
        boolean needParam = 1 == BaseDataParse.parseInt(resultMap.get("need_param"));
        boolean enableSwipeBack = 1 == BaseDataParse.parseInt(resultMap.get("enable_swipe_back"));
        //0 WebViewFragment，1 WebAdFragment，2 系统浏览器打开
        int openType = 0;
        if (resultMap.containsKey("type")) {
            openType = BaseDataParse.parseInt(resultMap.get("type"));
        }
        openPage(context, url, taskId, hotId, recordTime, hasTime, rewardRead, slide, url_type, needParam, openType, baiduAppId, enableSwipeBack);
    }

    /**
     * An empty url opens nothing. openType 0 opens this fragment, 1 opens WebAdFragment, and 2
     * opens the system browser; any other value does nothing.
     */
    public static void openPage(Context context, String url, String taskId, String hotId, String recordTime, String hasTime, String rewardRead, String slide, String url_type, boolean needParam, int openType, String baiduAppId, boolean enableSwipeBack) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", "");
        bundle.putString("url", url);
        bundle.putBoolean("need_param", needParam);
        bundle.putBoolean("enable_swipe_back", enableSwipeBack);
        bundle.putString("task_id", taskId);
        bundle.putString("is_show_time_record", hasTime);
        bundle.putString("is_reward_read", rewardRead);
        bundle.putString("url_type", url_type);
        bundle.putString("baidu_appid", baiduAppId);
        if (openType == 0) {
            MoreActivity.startFragment(context, WebViewFragment.class, bundle);
        } else if (openType == 1) {
            // Only a FragmentActivity can receive a result, so only then is WebAdFragment started
            // with request code 1.
            if (context instanceof FragmentActivity) {
                MoreActivity.launchFragmentForResult((FragmentActivity) context, WebAdFragment.class, bundle, 1);
            } else {
                MoreActivity.startFragment(context, WebAdFragment.class, bundle);
            }
        } else if (openType == 2) {
            //系统浏览
            RunUtils.run(() -> {
                openInBrowser(url, context);
            });
        }

    }

    /**
     * Hands the url to whichever app handles ACTION_VIEW for it.
     */
    private static void openInBrowser(String url, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    /**
     * Passes picker or camera results to the shared WebViewUtils helper, but only while that
     * helper exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (WebViewUtils.getInstance().getTakeGalleryOrCamera() != null) {
            WebViewUtils.getInstance().getTakeGalleryOrCamera().onActivityResult(requestCode, resultCode, data, false);
        }
    }

    /**
     * 发起添加群流程。
     *
     * @param key 由官网生成的群组key
     */
    public void openQqService(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=" + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // When no installed app handles this scheme, startActivity throws; the catch turns that
        // into a toast.
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.postToast("您未安装手机QQ，请先安装手机QQ再联系客服吧~");
        }
    }

    /**
     * 跳转到QQ对话框
     *
     * @param qq
     */
    private void chatWithQqNumber(String qq) {
        // An empty number falls back to the fixed uin in the default string; otherwise the given
        // value is appended to the scheme.
        try {
            String mUrl = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
            if (!TextUtils.isEmpty(qq)) {
                mUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
        } catch (Exception e) {
            ToastUtils.postToast("您未安装手机QQ，请先安装手机QQ再联系客服吧~");
        }
    }

    /**
     * Resets the progress bar at each page start, shows the retry frame on load errors, cancels
     * every SSL error and keeps all navigation inside the web view.
     */
    public void setupWebViewClient(final BridgeWebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setProgress(0);
                // Restores the bar's opacity, because onProgressChanged fades it to 0 near the end
                // of the previous load.
                mProgressBar.setAlpha(1);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main document show the retry frame; errors on images,
                // scripts and other subresources are ignored.
                if (request.isForMainFrame() && mFrameView != null) {
                    mFrameView.setRepeatShown(true);
                    mFrameView.setRepeatRunnable(this::retryOnError);
                }
            }

            // Reloads first, then shows the retry frame again if there is still no connection.
            private void retryOnError() {
                WebViewFragment.this.webView.reload();
                if (!NetCheckUtils.isNetworkConnected(getActivity())) {
                    mFrameView.setRepeatShown(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.d("onReceivedError des-> %s errorCode-> %s", description, errorCode);
                //webView 加载失败，如果是 android+xxx 就不处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                if (mFrameView != null) {
                    mFrameView.setRepeatShown(true);
                    mFrameView.setRepeatRunnable(this::retryOnLegacyError);
                }
            }

            private void retryOnLegacyError() {
                WebViewFragment.this.webView.reload();
                if (!NetCheckUtils.isNetworkConnected(getActivity())) {
                    mFrameView.setRepeatShown(true);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error aborts that load; the user gets no prompt to continue.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load every navigation itself, so no url is
                // handed to another app here.
                return false;
            }

        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added, and failures such as a missing handler are only printed.
     */
    private void openUrlExternal(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the url goes into the bundle, so WebAdFragment reads every other argument as absent.
     */
    private void openAd(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        MoreActivity.startFragment(getActivity(), WebAdFragment.class, bundle);
    }

    /**
     * A null entry or an empty download url starts nothing.
     */
    private void downloadSpreadApp(SpreadApp spreadApp) {
        if (spreadApp == null) return;
        String url = spreadApp.url;
        if (TextUtils.isEmpty(url)) return;
        TextUtils.isEmpty(spreadApp.title);
        FileDownManager.downloadApp(getActivity(), spreadApp);
    }

    public void setupChromeClient(BridgeWebView webView, long start) {

        webView.setWebChromeClient(new BridgeWebChromeClient() {

            // Titles longer than 12 characters are cut and given an ellipsis. For example, a
            // 14-character "ABCDEFGHIJKLMN" becomes "ABCDEFGHIJKL...".
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(title)) return;
                if(title.length() > 12){
                    txtTitle.setText(title.substring(0,12) + "...");
                }else{
                    txtTitle.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Adding 10 makes the bar look further along: a reported 50 shows as 60. The fade
                // below therefore starts once the reported progress reaches 85, and can run again
                // on each later callback up to 100.
                newProgress += 10;
                mProgressBar.setProgress(newProgress);
                if (newProgress >= 95) {
                    ViewCompat.animate(mProgressBar)
                            .alpha(0)
                            .setDuration(300);

                    // Runs on every progress callback at or above the threshold, so the network
                    // check may repeat several times per load.
                    checkNetworkState();
                }
            }
        });
    }

    /**
     * Offline shows the retry frame with reloadPage as its action; online shows the content
     * container. It is called after setup and on late progress callbacks.
     */
    private void checkNetworkState() {
        boolean netAvailable = NetCheckUtils.isNetworkConnected(getActivity());
        if (!netAvailable) {
            mFrameView.setRepeatShown(true);
            mFrameView.setRepeatRunnable(this::reloadPage);
        } else {
            mFrameView.setContainerShown(true);
        }
    }

    private void reloadPage() {
        webView.reload();
        if (!NetCheckUtils.isNetworkConnected(getActivity())) {
            mFrameView.setRepeatShown(true);
        }
    }

    /**
     * 解析网页传来的分享信息，有缩略图时先下载缩略图
     *
     * @param data
     * @return
     */
    private ShareInfo parseShareInfo(String data) {
        ShareInfo info = null;
        if (!TextUtils.isEmpty(data)) {
            info = JsonUtils.fromJson(data, ShareInfo.class);
        }
        if (info != null && !TextUtils.isEmpty(info.thumb)) {
            ArticleUtils.downloadImage(info.thumb);
        }
        return info;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Only resumes after the first one notify the page, for example when returning from
            // another activity.
            if (hasResumed) {
                if (webView != null) {
                    webView.callHandler("webOnResume", null, null);
                    Logger.d("webOnResume 执行 了 ");
                }
            } else {
                hasResumed = true;
            }
            if (webView != null) {
                // WebView.onResume is called by reflection, and any failure is swallowed along
                // with the rest of this block.
                webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Paired with onPageEnd in onPause, using the same page name.
        MobclickAgent.onPageStart("WebViewPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // webView is not null-checked here; a null value fails inside the try and is only
            // printed.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MobclickAgent.onPageEnd("WebViewPage");
    }


    @Override
    public void handleOperation(int type, Bundle bundle) {
        // Operation type 5 is treated as a back press; every other type is ignored.
        if (type == 5) {
            handleBack();
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Reloads the stored url so the page is fetched again after login. This also re-applies
        // the keyboard workaround when the page is not external.
        if (webView != null) {
            loadUrl(url);
        }
    }

    @Subscribe
    public void onNetEvent(NetEvent event) {
        if (!NetUtils.isNetworkConnected()) {

        }
    }

    @Subscribe
    public void onRefreshWebViewData(RefreshWebViewData event) {
        // The page is signalled only when the device is online and this fragment is visible. It
        // gets the same "webOnResume" signal as in onResume.
        if (!NetUtils.isNetworkConnected()) return;
        if (isVisible()) {
            if (webView != null) {
                //刷新webviwe的数据
                webView.callHandler("webOnResume", null, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Sticky events are removed by the keys collected in stickyKeys, and the login and
        // callback singletons are emptied before the web view is destroyed.
        cachedItems.clear();
        if (!ListUtils.isEmpty(stickyKeys)) {
            for (int i = 0; i < stickyKeys.size(); i++) {
                RxStickyBus.getInstance().removeStickyEvent(stickyKeys.get(i));
            }
        }
        LoginSingleton.getInstance().clearLoginListener();
        CallBackSingleton.getInstance().clear();
        if (webView != null) {
            webView.destroy();
        }
        Logger.t("WebViewFragment").d(" onDestroy %s", this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.t("WebViewFragment").d(" onDestroyView%s", this);
        // onDestroyView comes before onDestroy, so the web view is first handed to the async
        // destroy helper; onDestroy then calls destroy on the same instance.
        WebViewUtils.destroyWebViewAsync(webView);
        super.onDestroyView();
    }
}
