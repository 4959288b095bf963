package com.galmetra.event;

/** Asks the main screen to show the tab named tabName ("home", "user_center", ...). */
public class CheckTapEvent {

    public final String tabName;

    public CheckTapEvent(String tabName) {
        this.tabName = tabName;
    }
}
