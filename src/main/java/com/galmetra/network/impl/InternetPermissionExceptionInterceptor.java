/*
 * OkHttp interceptor that passes each request down the chain unchanged. When the call fails with a
 * missing-network-permission error, it posts a toast asking the user to grant network permission
 * in the app's settings, then rethrows.
 */
package com.galmetra.network.impl;

import com.galmetra.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class InternetPermissionExceptionInterceptor implements Interceptor {
    private final static String PERMISSION_DENIED_MESSAGE = "Permission denied (missing INTERNET permission?)";

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (Exception e) {
            // Matches either this exact message text or any SecurityException; the toast does not
            // stop the failure from propagating.
            if ((PERMISSION_DENIED_MESSAGE.equals(e.getMessage())) || (e instanceof SecurityException)) {
                ToastUtils.postToast("请在应用-权限设置-授予网络权限");
            }
            // intercept may only throw IOException, so any other exception is wrapped with the
            // original kept as its cause.
            if (e instanceof IOException) {
                throw e;
            } else {
                throw new IOException(e);
            }
        }
    }
}
