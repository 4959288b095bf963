// Stand-in for the TopOn ad SDK (not served): info on a shown ad; O00000o0() gives the placement
// id, O00000oo() a plain description.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String O00000o0() {
        return placementId;
    }

    public String O00000oo() {
        return "stand-in ad " + placementId;
    }
}
