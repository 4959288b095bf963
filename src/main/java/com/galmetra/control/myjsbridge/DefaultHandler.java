package com.galmetra.control.myjsbridge;

/** Handles messages sent without a handler name: answers with an empty reply. */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
