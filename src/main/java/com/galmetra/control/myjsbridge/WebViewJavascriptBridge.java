/*
 * Sending side of the bridge: data alone, or data with a reply callback.
 */
package com.galmetra.control.myjsbridge;

public interface WebViewJavascriptBridge {

    void send(String data);

    void send(String data, CallBackFunction responseCallback);
}
