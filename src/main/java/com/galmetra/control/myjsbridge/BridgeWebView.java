package com.galmetra.control.myjsbridge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.logger.Logger;
import com.galmetra.App;
import com.galmetra.control.myjsbridge.video.SSWebView;
import com.galmetra.network.NetWorkConfig;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
WebView向JS发消息，有三种方式  1。loadUrl 2.evaluateJavascript 3.往特定url发消息，利用拦截，接收并处理消息
* */
public class BridgeWebView extends SSWebView implements WebViewJavascriptBridge {

    private final String TAG = "BridgeWebView";

    /**
     * Pending reply callbacks, shared by sendMessage, loadJavascript, invokeCallback and
     * flushMessageQueue; each entry is removed once it has been called.
     */
    Map<String, CallBackFunction> callbacks = new HashMap<>();
    private String baiduAppid;
    private String serverUrl;
    /**
     * Named handlers that page JavaScript can call; registering the same name again replaces the
     * earlier handler.
     */
    Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Receives page messages that carry no handler name.
     */
    BridgeHandler defaultHandler = new DefaultHandler();
    /**
     * Holds outgoing messages until the first page finishes loading, then becomes null so later
     * messages are injected at once.
     */
    List<Message> startupMessages = new ArrayList<>();
    /**
     * Running counter used to make callback ids unique within this view.
     */
    long callbackId = 0;
    /**
     * True only on API 19 and below, where onPageFinished strips _blank link targets.
     */
    final boolean legacyWebView = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        // Resolves the platform's webViewStyle attribute id and passes it as the default style.
        this(context, attrs, Resources.getSystem().getIdentifier("webViewStyle", "attr", "android"));
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setBaidu_appid(String baidu_appid) {
        baiduAppid = baidu_appid;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Skipped in the layout editor; otherwise it runs the subclass hook, then installs the bridge
     * client on super, because the overridden setWebViewClient only stores a delegate.
     */
    private void init() {

        if (isInEditMode()) {
            return;
        }
        onSetup();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(App.isDebugMode());
        }
        // Must call super here; calling this class's setWebViewClient would just store the bridge
        // client in userClient and never install it.
        super.setWebViewClient(new BridgeWebViewClient());
    }

    protected void onSetup() {
        //子类重写
    }

    /**
     * A null or empty URL is ignored; otherwise NetWorkConfig appends the shared request
     * parameters before loading.
     */
    public void loadPage(String url, boolean needComon) {

        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String fuseUrl = NetWorkConfig.appendCommonParams(url);
        Logger.t("loadUr").d("url %s", fuseUrl);
        loadUrl(fuseUrl);
    }

    //处理JS返回的回调数据
    private void invokeCallback(String url) {
        String id_ = BridgeUtil.parseCallbackId(url);
        CallBackFunction f = callbacks.get(id_);
        String data = BridgeUtil.parseData(url);
        if (f != null) {
            f.onCallBack(data);
            callbacks.remove(id_);
        }
    }

    /**
     * Intercepts bridge URLs and forwards the remaining WebView events to userClient before
     * running the default behaviour.
     */
    public class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return handleUrl(view, url);
        }

        /**
         * 通过拦截，处理来自JS底层的调用。
         *
         * @param view
         * @param url
         * @return
         */
        private boolean handleUrl(WebView view, String url) {
            // If decoding fails, the raw URL is used unchanged for the checks below.
            String decodeurl = url;
            try {
                decodeurl = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Once serverUrl is set, bridge URLs are swallowed with no action unless the current
            // page's server matches it, so only that server's pages can drive the bridge.
            if (decodeurl.startsWith("wkd://") && !TextUtils.isEmpty(serverUrl) && !serverUrl.equals(StringUtils.extractServerUrl(view.getUrl()))) {
                return true;
            }
            if (decodeurl.startsWith("wkd://return/")) {
                invokeCallback(decodeurl);
                return true;
            } else if (decodeurl.startsWith("wkd://")) {
                try {
                    flushMessageQueue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // A URL off the configured server goes to userClient with the undecoded URL; returning
            // false with no userClient lets the WebView load it itself.
            if (!TextUtils.isEmpty(serverUrl) && !decodeurl.startsWith(serverUrl)) {
                return userClient == null ? false : userClient.shouldOverrideUrlLoading(view, url);
            }

            return super.shouldOverrideUrlLoading(view, decodeurl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (userClient != null)
                userClient.onPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (legacyWebView) {
                // For Android 4.4 or older devices, remove "_blank" target attribute from all HTML links to make them open in the same window
                String js = "javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.removeAttribute('target');}}";
                // Removes target=_blank from every link so taps on old WebViews open in the same
                // view.
                view.loadUrl(js);
            }

            if (userClient != null)
                userClient.onPageFinished(view, url);
            // Flushes messages queued before the first load and sets the list to null, so
            // dispatchMessage sends directly from then on.
            if (startupMessages != null) {
                for (Message m : startupMessages) {
                    evaluateMessage(m);
                }
                startupMessages = null;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (userClient != null)
                userClient.onReceivedError(view, request, error);
            super.onReceivedError(view, request, error);
        }

        @Override
        @SuppressWarnings("all")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On API 23 and later the request-based overload reports errors to userClient, and its
            // super call can route back here, so returning prevents a duplicate report.
            if (Build.VERSION.SDK_INT >= 23) {
                return;
            }
            if (userClient != null)
                userClient.onReceivedError(view, errorCode, description, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /**
     * Client supplied by callers; it is only notified through BridgeWebViewClient and is never
     * installed on the WebView.
     */
    private WebViewClient userClient;

    @Override
    public void setWebViewClient(WebViewClient client) {
        userClient = client;
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        sendMessage(null, data, responseCallback);
    }

    /**
     * 发送消息至JS
     *
     * @param handlerName      JS端的处理方法名
     * @param data             参数
     * @param responseCallback 回调
     */
    private void sendMessage(String handlerName, String data, CallBackFunction responseCallback) {
        // Fields are set only when present, so an empty data or handler name is left out of the
        // JSON.
        Message m = new Message();
        if (!TextUtils.isEmpty(data)) {
            m.setData(data);
        }
        if (responseCallback != null) {
            // The id combines the pre-incremented counter with the thread's CPU time; for example,
            // the first send gives JAVA_CB_1_ followed by that time.
            String callbackStr = String.format("JAVA_CB_%s", ++callbackId + "_" + SystemClock.currentThreadTimeMillis());
            callbacks.put(callbackStr, responseCallback);
            m.setCallbackId(callbackStr);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            m.setHandlerName(handlerName);
        }
        dispatchMessage(m);
    }

    private void dispatchMessage(Message m) {
        // Messages sent before the first onPageFinished wait in startupMessages.
        if (startupMessages != null) {
            startupMessages.add(m);
        } else {

            evaluateMessage(m);
        }

    }

    private void evaluateMessage(Message m) {
        String messageJson = m.toJson();

        String javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", messageJson.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2").replaceAll("(?<=[^\\\\])(\")", "\\\\\""));
        // loadUrl has to run on the main thread, so calls from other threads are posted there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl(javascriptCommand);
        } else {
            RunUtils.postOnUiThread(() -> loadUrl(javascriptCommand));
        }
    }


    /**
     * Runs only on the main thread; a call from any other thread does nothing. The page's queue
     * comes back through the callback that loadJavascript registers.
     */
    public void flushMessageQueue() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadJavascript("javascript:WebViewJavascriptBridge._fetchQueue();", new CallBackFunction() {

                @Override
                public void onCallBack(String data) {
                    // deserializeMessage

                    List<Message> list = null;

                    try {
                        // Unparseable or empty queue data ends the flush without touching any
                        // handler.
                        list = Message.toArrayList(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Message m = list.get(i);
                        // A responseId marks a reply to an earlier native send; its callback is
                        // fired once and removed.
                        final String responseId = m.getResponseId();
                        //直接获取结果
                        if (!TextUtils.isEmpty(responseId)) {

                            CallBackFunction function = callbacks.get(responseId);
                            String responseData = m.getResponseData();
                            if (function != null) {
                                function.onCallBack(responseData);
                                callbacks.remove(responseId);
                            }
                        } else {
                            //异步获取结果

                            final String callbackId = m.getCallbackId();
                            // For a page call that expects an answer, the handler's result is sent
                            // back as a Message whose responseId is the page's callbackId.
                            // Otherwise the handler gets a no-op callback, so it never has to
                            // check for null.
                            CallBackFunction responseFunction = !TextUtils.isEmpty(callbackId) ?
                                    new CallBackFunction() {

                                        @Override
                                        public void onCallBack(String data) {
                                            Message responseMsg = new Message();
                                            responseMsg.setResponseId(callbackId);
                                            responseMsg.setResponseData(data);
                                            dispatchMessage(responseMsg);
                                        }

                                    } :
                                    new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {
                                            // do nothing
                                        }
                                    };
                            BridgeHandler handler;
                            String handlerName = m.getHandlerName();
                            // A named message whose handler is not registered is dropped; an
                            // unnamed one goes to defaultHandler.
                            if (!TextUtils.isEmpty(handlerName)) {
                                handler = handlers.get(handlerName);
                            } else {
                                handler = defaultHandler;
                            }
                            if (handler != null) {
                                handler.handler(m.getData(), responseFunction);
                                Logger.d("handler name  %s data %s", handlerName, m.getData());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 加载js到页面中
     *
     * @param js
     * @param responseCallback
     */

    public void loadJavascript(String js, CallBackFunction responseCallback) {
        loadUrl(js);
        callbacks.put(BridgeUtil.parseFunctionName(js), responseCallback);
    }

    /**
     * 提供js调用的java方法
     *
     * @param handlerName
     * @param handler
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        // Wraps the handler in OnDelayedBridgeHandler; registerRawHandler stores the handler
        // unwrapped. Null handlers are ignored by both.
        if (handler != null) {
            handlers.put(handlerName, new OnDelayedBridgeHandler(handler));
        }
    }

    public void registerRawHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The action constants overlap in the action bits: clearing NONE(1), GO(2), SEARCH(3),
        // SEND(4) and DONE(6) zeroes the low three bits, so OR-ing NEXT(5) leaves exactly NEXT.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (outAttrs != null) {
            //输入法的动作键固定为“下一项”
            outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_GO;
            outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_SEARCH;
            outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_SEND;
            outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_DONE;
            outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_NONE;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
        }
        return connection;
    }

    /**
     * Same path as send, but the message names the JavaScript handler to run.
     */
    public void callHandler(String handlerName,  String data,  CallBackFunction callBack) {
        sendMessage(handlerName, data, callBack);
    }

    @Override
    public void destroy() {
        // Pending callbacks, handlers and queued startup messages are cleared and dropped with the
        // view.
        super.destroy();
        if (callbacks != null) {
            callbacks.clear();
            callbacks = null;
        }
        if (handlers != null) {
            handlers.clear();
            handlers = null;
        }
        if (startupMessages != null) {
            startupMessages.clear();
            startupMessages = null;
        }
    }

    private OnScrollChangeListener scrollChangeListener;

    public void setWebViewOnScrollChangeListener(OnScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return scrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called after the view's own scroll handling, with the new and old scroll
        // offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollChangeListener) {
            scrollChangeListener.onScroll(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onScroll(WebView webView, int l, int t, int oldl, int oldt);
    }


}
