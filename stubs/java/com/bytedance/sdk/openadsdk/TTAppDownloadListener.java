// Stand-in for the Pangle ad SDK (not served): download listener type; the stand-in downloads
// nothing, so it never calls one.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
}
