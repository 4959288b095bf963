/*
 * Answers connectivity questions. isNetworkConnected returns false when the context or service is
 * null or there is no connected active network. getNetworkType delegates to NetUtils.
 */
package com.galmetra.control.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galmetra.network.NetUtils;

public final class NetCheckUtils {

    private NetCheckUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        // Taking the service from the application context keeps the lookup from holding an
        // activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "WIFI", "4G", "3G", "2G" or "NO". */
    public static String getNetworkType(Context context) {
        return NetUtils.getNetworkType(context);
    }
}
