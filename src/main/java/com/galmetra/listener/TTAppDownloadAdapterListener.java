package com.galmetra.listener;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/** Pangle download listener that reacts to nothing (the ads' app downloads are left to the SDK). */
public class TTAppDownloadAdapterListener implements TTAppDownloadListener {
}
