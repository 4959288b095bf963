package com.galmetra.control.myjsbridge;

/** Receives the answer to a bridge message. */
public interface CallBackFunction {

    void onCallBack(String data);
}
