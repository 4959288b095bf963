// Stand-in for Walle com.meituan.android.walle.WalleChannelReader (not served here): no APK is
// signed with a channel in this run, so there is no channel.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
