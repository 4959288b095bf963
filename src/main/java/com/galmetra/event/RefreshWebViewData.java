package com.galmetra.event;

/** Asks the visible web page to refresh its data (JS webOnResume). */
public class RefreshWebViewData {
}
