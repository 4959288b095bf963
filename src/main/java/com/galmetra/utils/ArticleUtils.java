/*
 * Reports an article share as an analytics event and fetches share images with FileDownloader.
 * Each image goes to a cache file derived from its URL, so share code can later find it by that
 * URL.
 */
package com.galmetra.utils;

import android.text.TextUtils;

import com.galmetra.App;
import com.galmetra.network.NetWorkConfig;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares of H5 articles: the share statistic and the share image download.
 */
public class ArticleUtils {

    public static void recordShare(String id, String platform, String from) {
        Map<String, String> map = new HashMap<>();
        map.put("id", StringUtils.safeText(id));
        map.put("platform", platform);
        map.put("from", StringUtils.safeText(from));
        MobclickAgent.onEvent(App.getAppContext(), "article_share", map);
    }

    public static void downloadImage(String url) {
        // A bare FileDownloadSampleListener starts the download with no progress or completion
        // acted on.
        downloadImage(url, new FileDownloadSampleListener());
    }

    /**
     * Downloads into the cache file ShareUtils.loadBitmap reads (NetWorkConfig.getCacheFile).
     */
    public static void downloadImage(String url, FileDownloadListener listener) {
        // A null or empty url starts nothing, and the listener is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The path depends only on the url, so downloading the same url again writes to the same
        // file.
        FileDownloader.getImpl().create(url)
                .setPath(NetWorkConfig.getCacheFile(url).getAbsolutePath())
                .setListener(listener)
                .start();
    }
}
