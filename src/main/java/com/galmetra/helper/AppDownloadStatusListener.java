package com.galmetra.helper;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/**
 * Global download listener handed to the Pangle config; the SDK stand-in reports no download
 * states, so there is nothing to handle.
 */
public class AppDownloadStatusListener implements TTAppDownloadListener {

    public AppDownloadStatusListener(Context context) {
    }
}
