package com.galmetra.control.myjsbridge;

import android.webkit.WebChromeClient;

/** Chrome client of the bridge pages (title and progress are overridden by the user). */
public class BridgeWebChromeClient extends WebChromeClient {
}
