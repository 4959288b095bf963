// Stand-in for the GDT (Tencent) ad SDK (not served): an ad error with its message.
package com.qq.e.comm.util;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMsg() {
        return message;
    }
}
