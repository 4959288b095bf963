// Stand-in for the TopOn ad SDK (not served): info on a shown ad; getTopOnPlacementId() gives the
// placement id, getDescription() a plain description.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }

    public String getDescription() {
        return "stand-in ad " + placementId;
    }
}
