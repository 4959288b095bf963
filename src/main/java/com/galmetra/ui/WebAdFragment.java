/*
 * Shows a web page or inline HTML inside a fragment, with its own title bar, progress bar, retry
 * frame and more menu. Arguments decide what to load (HTML data first, then a URL, else a blank
 * page) and whether the page runs in external mode, where the title bar is hidden and a fake
 * status bar is shown. onCreateView binds the views, then onActivityCreated builds the SSWebView,
 * installs the WebViewClient and WebChromeClient callbacks, exposes a JsBridge and starts loading.
 * The callbacks drive the title text, the progress bar and the retry frame. Back presses and the
 * host's back operation share handleBack and a small URL stack, and network events trigger a
 * reload.
 */
package com.galmetra.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.galmetra.App;
import com.galmetra.control.myjsbridge.JsBridge;
import com.galmetra.control.myjsbridge.video.SSWebView;
import com.galmetra.control.netstatus.NetCheckUtils;
import com.galmetra.event.NetEvent;
import com.galmetra.listener.OperatListener;
import com.galmetra.network.NetUtils;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.WebViewUtils;
import com.galmetra.warmtown.R;
import com.galmetra.widget.DivideRelativeLayout;
import com.galmetra.widget.FrameView;
import com.galmetra.widget.MenuPopup;

import java.util.Stack;

/**
 * 网页，可用于前线广告
 */
public class WebAdFragment extends MyFragment implements JsBridge.JsBridgeOwner, OperatListener {

    /**
     * Progress at which the bar fades out and the network is checked again. It is compared against
     * the WebView's progress plus 10, so a reported 85 already reaches it.
     */
    private static final int MIN_PROGRESS_DONE = 95;
    @BindView(R.id.iv_back)
    TextView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_close)
    TextView tvClose;
    @BindView(R.id.nonVideoLayout)
    ViewGroup nonVideoLayout;
    @BindView(R.id.new_title)
    DivideRelativeLayout newTitle;
    @BindView(R.id.pb_progress)
    ProgressBar mProgressBar;
    @BindView(R.id.fv_frame)
    FrameView mFrameView;
    @BindView(R.id.iv_more)
    ImageView more;
    @BindView(R.id.ad_record_hint_layout)
    DivideRelativeLayout ad_record_hint_layout;
    @BindView(R.id.task_progress)
    ProgressBar task_progress;
    @BindView(R.id.ad_record_hint_text)
    TextView ad_record_hint_text;
    @BindView(R.id.ad_record_time_text)
    TextView ad_record_time_text;
    @BindView(R.id.ad_record_progress_text_1)
    TextView ad_record_progress_text;
    @BindView(R.id.whole_website_mode_hint_layout)
    View whole_website_mode_hint_layout;
    @BindView(R.id.whole_website_mode_text)
    TextView whole_website_mode_text;
    @BindView(R.id.fake_status_bar)
    View fake_status_bar;

    /**
     * Created in onActivityCreated, not inflated, so it is null until then; handleBack and
     * onNetEvent check for that.
     */
    private SSWebView webView;
    /**
     * URLs for back navigation: loadInitialContent pushes one entry and handleBack pops one per
     * back press.
     */
    private Stack<String> urlHistory = new Stack<>();
    //外部传进来的链接
    private String url;
    /**
     * Inline HTML from the "html_data" argument; when it is non-empty it wins over url.
     */
    private String htmlData;
    /**
     * Last URL seen by shouldOverrideUrlLoading, or restored from urlHistory on back.
     */
    private String currentUrl;
    /**
     * Read from "is_external"; true hides the title bar and shows the tinted fake status bar.
     */
    private boolean isExternal = false;

    /**
     * Builds a fragment in external mode that loads the given URL. No html_data is set, so url
     * alone decides the first load, and an empty or null one gives a blank page.
     */
    public static WebAdFragment newInstance(String url) {
        Bundle args = new Bundle(3);
        args.putBoolean("is_external", true);
        args.putString("url", url);
        WebAdFragment fragment = new WebAdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_webview, container, false);
        // ButterKnife finds WebAdFragment_ViewBinding and fills the @BindView fields from the
        // inflated view; a missing view fails here.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the visibility logic below, which reads isExternal.
        readArguments();
        fake_status_bar.setVisibility(isExternal ?View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = fake_status_bar.getLayoutParams();
        fake_status_bar.setLayoutParams(params);
        // On KitKat and older the fake status bar stays hidden even in external mode, overriding
        // the visibility set above.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            fake_status_bar.setVisibility(View.GONE);
        }
        if (isExternal) {
            fake_status_bar.setBackgroundColor(App.getResColor(R.color.alpha_80_white));
            newTitle.setVisibility(View.GONE);
        }else {
            newTitle.setVisibility(View.VISIBLE);
        }
        // The stored flag picks the context the web view is built on: the activity when true, the
        // application context otherwise.
        if (SP2Util.getBoolean("web_ad_use_alone_process")){
            webView = new SSWebView(getActivity());
        }else {
            webView = new SSWebView(App.getAppContext());
        }
        // Index 0 puts the web view beneath the container's existing children so they draw on top
        // of it; it fills the whole container.
        nonVideoLayout.addView(webView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        url = getArguments().getString("url");
        // A missing argument gives null, which loadInitialContent treats like empty through
        // TextUtils.isEmpty.
        htmlData = getArguments().getString("html_data");
        tvClose.setOnClickListener(this::onCloseClick);
        ivBack.setOnClickListener(this::onBackClick);
        more.setOnClickListener(this::onMoreClick);
        WebViewUtils.applyDefaultWebSettings(webView);
        WebViewUtils.bindDownloadListener(getActivity(), webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Resets progress and opacity at each page start, because onProgressChanged fades
                // the bar to transparent near the end of the previous load.
                super.onPageStarted(view, url, favicon);
                mProgressBar.setProgress(0);
                mProgressBar.setAlpha(1F);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs that are empty, end in ".apk" or use any scheme other than http or https go
                // to the system with ACTION_VIEW in a new task. Returning true keeps the web view
                // from loading them. If no app can open the link, the exception is printed and the
                // link is still swallowed. For example a "tel:" link goes to the system, while an
                // ordinary https page returns false and loads in place.
                currentUrl = url;
                if (TextUtils.isEmpty(url) || url.endsWith(".apk") || !(url.startsWith("http:") || url.startsWith("https:"))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only failures of the main document show the retry frame; errors on images,
                // scripts and other subresources are ignored.
                if (request.isForMainFrame() && mFrameView != null) {
                    mFrameView.setRepeatShown(true);
                    mFrameView.setRepeatRunnable(this::retryLoad);
                }
            }

            private void retryLoad() {
                // Reloads first, then shows the retry frame again at once if there is still no
                // connection, so the frame stays while offline.
                webView.reload();
                if (!NetCheckUtils.isNetworkConnected(getActivity())) {
                    mFrameView.setRepeatShown(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.d("onReceivedError des-> %s errorCode-> %s", description, errorCode);
                //6.0版本及以上的错误会通过请求接口来回调，处理是一样的，所以这里屏蔽掉
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    return;
                }
                // Unlike the newer callback there is no main-frame test here, so any reported
                // error shows the retry frame.
                if (mFrameView != null) {
                    mFrameView.setRepeatShown(true);
                    mFrameView.setRepeatRunnable(this::retryLoadLegacy);
                }
            }

            private void retryLoadLegacy() {
                webView.reload();
                if (!NetCheckUtils.isNetworkConnected(getActivity())) {
                    mFrameView.setRepeatShown(true);
                }
            }

            // 网页加载结束
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                String title = view.getTitle();
                // Titles that begin with "http" are treated as URLs and skipped, leaving the
                // previous title text in place.
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    tvTitle.setText(shortenTitle(title));
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            //获取WebView的网页标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Same filter as onPageFinished, so a title may be set twice per load with the
                // same shortened text.
                if (!TextUtils.isEmpty(title)) {
                    if (!title.startsWith("http")) {
                        tvTitle.setText(shortenTitle(title));
                    }
                }
            }

            //获取WebView在加载中的进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shifts progress up by 10 so the bar starts partly filled: a reported 40 shows
                // 50. A reported 85 becomes 95 and reaches MIN_PROGRESS_DONE, so the bar fades
                // over 300 ms and the network is checked. Each later update (90, 100) passes the
                // test too, so checkNetwork can run several times per load.
                newProgress += 10;
                mProgressBar.setProgress(newProgress);
                if (newProgress >= MIN_PROGRESS_DONE) {
                    ViewCompat.animate(mProgressBar).alpha(0).setDuration(300);
                    checkNetwork();
                }
            }
        });
        JsBridge bridge = new JsBridge(this, webView);
        // Pages reach the bridge under the name "android", and this fragment is passed in as the
        // bridge owner.
        webView.addJavascriptInterface(bridge, "android");
        loadInitialContent();
        // The network check runs right after loading is requested, so a start without a connection
        // shows the retry frame at once.
        checkNetwork();
    }

    private void readArguments() {
        url = getArguments().getString("url");
        isExternal = getArguments().getBoolean("is_external");
    }

    private void onCloseClick(View view) {
        // Result code 1 is set on the host activity before the page closes; closing through
        // handleBack does not set it.
        getActivity().setResult(1);
        closePage();
    }

    private void onBackClick(View view) {
        handleBack();
    }

    private void onMoreClick(View view) {
        // The popup is anchored under the more icon, and its clicks arrive in onMenuItemClick.
        new MenuPopup(getActivity(), R.layout.menu_setting, this::onMenuItemClick, null)
                .showAsDropDown(more);
    }

    private void onMenuItemClick(View view) {
        // Refresh reloads in place; the browser item hands the current page to another app.
        if (view.getId() == R.id.tv_refresh) {
            webView.reload();
        } else if (view.getId() == R.id.tv_browser) {
            RunUtils.run(this::openInBrowser);
        }
    }

    private void openInBrowser() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Uses the web view's current URL rather than url or currentUrl, so it follows navigation
        // inside the page.
        Uri url = Uri.parse(webView.getUrl());
        intent.setData(url);
        startActivity(intent);
    }

    private void loadInitialContent() {
        // Loads inline HTML first, then url, then about:blank. currentUrl and the first history
        // entry come from url alone, so with inline HTML or no url the stack starts with the empty
        // string.
        if (!TextUtils.isEmpty(htmlData)) {
            Logger.d("webad html_data: %s", htmlData);
            RunUtils.run(this::loadHtmlData);
        } else if (!TextUtils.isEmpty(url)) {
            Logger.d("webad url: %s", url);
            RunUtils.run(this::loadUrl);
        } else {
            RunUtils.run(this::loadBlankPage);
        }
        currentUrl = !TextUtils.isEmpty(url) ? url : "";
        urlHistory.push(currentUrl);
    }

    private void loadHtmlData() {
        // The HTML string is passed as-is, declared as UTF-8 text/html.
        webView.loadData(htmlData, "text/html;charset=utf-8", "utf-8");
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }

    private void loadBlankPage() {
        webView.loadUrl("about:blank");
    }

    private void checkNetwork() {
        // Without a connection, shows the retry frame with reloadPage as its action; with one,
        // shows the content container.
        if (!NetCheckUtils.isNetworkConnected(getActivity())) {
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

    private String shortenTitle(String title) {
        // Keeps at most 10 characters: a 14-character title becomes its first 10 characters
        // followed by "...", while a 10-character title is left as it is.
        return title.length() > 10 ? title.substring(0, 10) + "..." : title;
    }

    @Override
    public void onDestroy() {
        // The web view is torn down before the fragment's own destroy runs.
        WebViewUtils.destroyWebViewAsync(webView);
        super.onDestroy();
    }

    @Override
    public void handleOperation(int operat, Bundle data) {
        // 5: 返回操作
        if(operat == 5){
            // Sends the host's back operation through the same logic as the back button.
            handleBack();
        }
    }

    private void handleBack() {
        // Pops the current entry first. If the web view can go back, it navigates back, shows the
        // close button so the page can still be left in one tap, and takes currentUrl from the new
        // top of the stack. With only the initial entry, the stack is empty after the first pop
        // and currentUrl keeps its value. Without web history, the page closes, but only while it
        // is attached to an activity.
        if (!urlHistory.empty()) {
            urlHistory.pop();
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            tvClose.setVisibility(View.VISIBLE);
            if (!urlHistory.empty()) {
                currentUrl = urlHistory.get(urlHistory.size() - 1);
            }
        } else if (getActivity() != null) {
            closePage();
        }
    }

    @Subscribe
    public void onNetEvent(NetEvent event){
        // A connectivity change reloads the page only once the network is back; events while
        // offline are ignored.
        if(!NetUtils.isNetworkConnected()){
            return;
        }
        if(webView != null){
            webView.reload();
        }
    }
}
