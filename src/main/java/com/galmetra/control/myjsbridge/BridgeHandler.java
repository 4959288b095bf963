package com.galmetra.control.myjsbridge;

/** Handles a message the page sent; answers through function. */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
