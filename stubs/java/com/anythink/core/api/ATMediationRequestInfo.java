// Stand-in for the TopOn ad SDK (not served): fallback-network request info; ignored.
package com.anythink.core.api;

public abstract class ATMediationRequestInfo {
    public void setAdSourceId(String adSourceId) {
    }
}
