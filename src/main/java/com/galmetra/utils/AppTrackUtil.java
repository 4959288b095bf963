/*
 * Tracks daily app use time in SP2Util, reports it to the Reyun Tracking SDK and sends named event
 * counts to the server. Keys carry the date at the time the single instance was built.
 * saveStartTime stores a start in seconds, and the stored total is kept in milliseconds.
 * getTotalUseTime adds the seconds since that start to the stored total; e.g. a start 100 s ago
 * and a stored 60000 give 160 s.
 */
package com.galmetra.utils;

import com.reyun.tracking.sdk.Tracking;
import com.galmetra.control.util.DateUtils;
import com.galmetra.network.ApiClient;
import com.galmetra.network.RxActionSubscriber;
import com.galmetra.network.RxSchedulers;

public class AppTrackUtil {
    private String tag = "AppTrackUtil";
    private String useTimeKey = DateUtils.getTodayString() + "-app_use_time_2";
    private String useTimeTotalKey = DateUtils.getTodayString() + "-app_use_time_total_2";
    private String endTotalKey = DateUtils.getTodayString() + "-app_use_time_end_total_2";

    public AppTrackUtil() {
    }

    public static AppTrackUtil getInstance() {
        return AppTrackUtil.SingletonHolder.INSTANCE;
    }

    /**
     * Holder class gives a lazily created single instance, created when getInstance is first
     * called.
     */
    private static class SingletonHolder {
        private static final AppTrackUtil INSTANCE = new AppTrackUtil();
    }

    public void resetUsage() {
        SP2Util.getLong(endTotalKey, 0l);
        getTotalUseTime();
    }

    public void reportAppDuration() {
        long totalUseTime = getTotalUseTime();
        // Seconds are turned back into milliseconds, e.g. 160 becomes 160000, both for the SDK and
        // for the stored total.
        Tracking.setAppDuration(totalUseTime * 1000);
        SP2Util.putLong(useTimeTotalKey, totalUseTime * 1000);
    }

    private long getTotalUseTime() {
        // With no saved start the default is now, so the running part is 0.
        long startTime = SP2Util.getLong(useTimeKey, System.currentTimeMillis() / 1000);
        long now = System.currentTimeMillis() / 1000;
        long running = now - startTime;
        long total = SP2Util.getLong(useTimeTotalKey, 0l) / 1000;
        running = total + running;
        return running;
    }

    public void saveStartTime() {
        SP2Util.putLong(useTimeKey, System.currentTimeMillis() / 1000);
    }

    public void trackEvent(String event) {
        // Response is handled by RxActionSubscriber through the main-thread transformer.
        ApiClient.api.service().countEvent(event)
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(new RxActionSubscriber());
    }
}
