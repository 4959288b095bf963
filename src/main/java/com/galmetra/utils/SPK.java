/*
 * Holds preference key names, plus small counters and date checks stored through SP2Util. The
 * counting helpers build a key from a caller prefix and the limit, adding the day for the daily
 * variant. They read the stored count and increase it only while it is under the limit. The date
 * helpers store today's string from DateUtils under a key and compare against it on later calls to
 * detect a new day. Each check-and-update is a read followed by a write, with no locking.
 */
package com.galmetra.utils;

import android.text.TextUtils;

import com.galmetra.App;
import com.galmetra.control.util.DateUtils;

/**
 * @description SharedPreference Key
 * <p>
 **/

public class SPK {
    /**
     * The string values are the stored key names, so changing one makes values saved under the old
     * name unreachable.
     */
    public static final String FIRST_START_APP_PERMISSION = "first_start_app_permission";

    public static final String DEVICE_USER_INFO = "device_user_info";
    public static final String APP_USER_CACHE = "app_user_cache";
    public static final String AGREE_USER_AGREEMENT = "agree_user_agreement";
    public static final String SHOW_GUIDE_NEW_USER_DIALOG = "show_guide_new_user_dialog";
    public static final String SHOW_HOME_DIALOG = "show_home_dialog";

    public static final String SHOW_GUIDE_LOTTERY = "show_guide_lottery";
    public static final String AD_DIALOG_REPAIR_POSITION = "ad_dialog_repair_position";
    public static final String AD_STRATEGY = "AD_STRATEGY";
    public static final String UID = "uid";
    public static final String DANMU_STATE = "danmu_state";

    // 首次提现
    public static final String SHOW_FIRST_WITHDRAW = "show_first_withdraw";

    public static final String MOCK_UID = "mock_uid";
    public static final String MOCK_CHANNEL = "mock_channel";

    public static final String HUAWEI_CONTROL_THREAD_PROCESS = "huawei_control_thread_process";

    public static final String WEB_AD_USE_ALONE_PROCESS = "web_ad_use_alone_process";

    public static final String APP_CRASH_COUNT = "APP_CRASH_COUNT";
    public static final String APP_CRASH_TIME = "APP_CRASH_TIME";

    public static final String LOGIN_COUNT = "LOGIN_COUNT";
    public static final String SPLASH_AD_TIME_OUT = "splash_ad_time_out";

    public static final String LEAVE_TIME = "LEAVE_TIME";
    public static final String HOME = "home";
    public static final String LEAVE_APP_CHECK = "LEAVE_APP_CHECK";
    // 任务
    public static final String TASK = "task";

    // 是否在无广模式
    public static final String IS_NOAD_MODE_1 = "is_noad_mode_1";

    // 应用使用总时长
    public static final String APP_USE_TIME_TOTAL_2 = "app_use_time_total_2";
    // 应用结束使用总时长
    public static final String APP_USE_TIME_END_TOTAL_2 = "app_use_time_end_total_2";

    public static final String NEW_USER_GUIDE = "new_user_guide";
    public static final String SHOW_GUIDE_VIEW1 = "show_guide_view1";
    public static final String SHOW_GUIDE_VIEW0 = "show_guide_view0";
    public static final String SHOW_GUIDE_VIEW2 = "show_guide_view2";
    public static final String SHOW_GUIDE_VIEW3 = "show_guide_view3";
    public static final String SHOW_GUIDE_VIEW6 = "show_guide_view6";
    public static final String SHOW_GUIDE_VIEW4 = "show_guide_view4";
    public static final String SHOW_GUIDE_VIEW5 = "show_guide_view5";
    public static final String SHOW_GUIDE_VIEW8 = "show_guide_view8";
    public static final String MUSIC_STATE = "music_state";
    public static final String APP_BOTTOM_TAB = "app_bottom_tab";
    public static final String APP_USE_TIME_2 = "app_use_time_2";

    /**
     * The key is versionType with maxCount appended, so "popup" and 3 give "popup3", and a
     * different limit starts a fresh counter. With 2 stored and maxCount 3, it stores 3 and
     * returns true; the next call sees 3 and returns false. A maxCount of 0 or less always returns
     * false.
     */
    public static boolean tryConsumeCount(String versionType, int maxCount) {
        int count = SP2Util.getInt(versionType + maxCount, 0);
        if (count < maxCount) {
            SP2Util.putInt(versionType + maxCount, ++count);
            return true;
        }
        return false;
    }

    public static boolean tryConsumeDailyCount(String versionType, int maxCount) {
        // Today's date string is part of the key, so the count starts over each day. Keys from
        // earlier days stay in storage.
        String dailyKey = versionType + "_" + DateUtils.getTodayString() + "_" + maxCount;
        int count = SP2Util.getInt(dailyKey, 0);
        if (count < maxCount) {
            SP2Util.putInt(dailyKey, ++count);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the flag is already stored. Otherwise it stores the flag and returns
     * false, so only the first call for a type sees false.
     */
    public static boolean checkAndMarkFirstRun(String type) {
        if (SP2Util.getBoolean(type)) {
            return true;
        }
        SP2Util.putBoolean(type, true);
        return false;
    }

    public static void saveCurrentDate(String type) {
        SP2Util.putString(type, DateUtils.getTodayString());
    }

    /**
     * With includeLogin set, a logged-in user makes it return false without touching storage.
     * Otherwise it stores today and returns true when nothing is stored or the stored date
     * differs, so only the first such call each day returns true.
     */
    public static boolean checkAndUpdateDate(String type, boolean includeLogin) {
        if (includeLogin && App.hasUser()) {
            return false;
        }

        String today = DateUtils.getTodayString();
        String saveDate = SP2Util.getString(type);
        boolean isNewDay;
        if (TextUtils.isEmpty(saveDate)) {
            isNewDay = true;
            SP2Util.putString(type, today);
        } else {
            isNewDay = !saveDate.equals(today);
            if (isNewDay) {
                SP2Util.putString(type, today);
            }
        }

        return isNewDay;
    }

    /**
     * Always passes includeLogin as true, so it is always false while a user is logged in.
     */
    public static boolean isNewDay(String type) {
        return checkAndUpdateDate(type, true);
    }

    /**
     * Compares the crash time stored under APP_CRASH_TIME, in milliseconds, with now. A stored
     * value of 0 or less gives false. For example, second 30 and a crash 10000 ms ago gives 10000
     * < 30000, so true.
     */
    public static boolean isCrashRecently(int second) {
        long lastCrashTime = SP2Util.getLong(APP_CRASH_TIME);
        if (lastCrashTime <= 0) {
            return false;
        }

        long now = System.currentTimeMillis();
        return now - lastCrashTime < second * 1000;
    }

    /**
     * Adds one to the login counter, starting from 0 when nothing is stored.
     */
    public static void increaseLoginCount() {
        int count = SP2Util.getInt(LOGIN_COUNT, 0);
        SP2Util.putInt(LOGIN_COUNT, ++count);
    }
}
