/*
 * A WebView subclass that adds nothing beyond two pass-through constructors, one taking only a
 * context and one taking attributes and a default style.
 */
package com.galmetra.control.myjsbridge.video;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The app's WebView base (BridgeWebView, WebAdFragment). */
public class SSWebView extends WebView {

    public SSWebView(Context context) {
        super(context);
    }

    public SSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
