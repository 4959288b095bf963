package com.galmetra.control.myjsbridge;

import android.webkit.WebView;

/**
 * The object added to a plain web page as the JavaScript interface "android" (WebAdFragment).
 */
public class JsBridge {

    /** The screen hosting the page. */
    public interface JsBridgeOwner {
    }

    private final JsBridgeOwner owner;
    private final WebView webView;

    public JsBridge(JsBridgeOwner owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }
}
