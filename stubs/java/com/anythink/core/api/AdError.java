// Stand-in for the TopOn ad SDK (not served): a load or play error; all three getters (getDesc,
// getPlatformMSG, getFullErrorInfo) give the message.
package com.anythink.core.api;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getDesc() {
        return message;
    }

    public String getPlatformMSG() {
        return message;
    }

    public String getFullErrorInfo() {
        return message;
    }
}
