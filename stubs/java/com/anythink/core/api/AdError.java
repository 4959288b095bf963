// Stand-in for the TopOn ad SDK (not served): a load or play error; all three getters give the
// message.
package com.anythink.core.api;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String O00000Oo() {
        return message;
    }

    public String O00000oO() {
        return message;
    }

    public String O00000oo() {
        return message;
    }
}
