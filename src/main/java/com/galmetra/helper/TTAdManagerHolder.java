/*
 * Initializes the Pangle ad SDK once per process with a fixed configuration, and hands out its
 * manager only after that initialization has been attempted.
 */
package com.galmetra.helper;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.galmetra.warmtown.R;
import com.galmetra.App;

/**
 * 可以用一个单例来保存TTAdManager实例，在需要初始化sdk的时候调用
 */
public class TTAdManagerHolder {

    private static boolean sInitialized;

    public static TTAdManager getAdManager() {
        // Callers get null until init has run.
        if (!sInitialized) {
            return null;
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        initSdk(context, "YOUR_PANGLE_APP_ID");
    }

    private static void initSdk(Context context, String pAppId) {
        if (!sInitialized) {
            try {
                TTAdSdk.init(context, buildConfig(context, pAppId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is set even if TTAdSdk.init threw, so a failed init is never retried and
            // getAdManager returns the SDK manager anyway.
            sInitialized = true;
        }
    }

    private static TTAdConfig buildConfig(Context context, String pAppId) {
        return new TTAdConfig.Builder()
                .appId(pAppId)
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(App.getStringFormatted(R.string.app_name))
                .titleBarTheme(0)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .globalDownloadListener(new AppDownloadStatusListener(context)) //下载状态监听
                .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程
                .build();
    }
}
