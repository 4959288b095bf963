/*
 * Measures how long the app is in the foreground each day and reopens the splash screen when
 * MainActivity comes back after a long absence. startedCount counts started activities, but a stop
 * caused by a configuration change does not lower it, so the restart that follows does not raise
 * it again. When the count falls to zero the session time is added to a daily total in SP2Util,
 * and the leave time is written off the main thread. The next start of MainActivity compares that
 * leave time with a threshold and may launch SplashActivity. Pause and resume calls on the same
 * instance feed reduceTime, which is only logged.
 */
package com.galmetra.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.orhanobut.logger.Logger;
import com.galmetra.activity.MainActivity;
import com.galmetra.activity.SplashActivity;
import com.galmetra.control.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    private final String tag = "ActivityLifeCycle";
    /**
     * Date part of both keys is fixed when the object is built.
     */
    private String todayKey;
    private String endTotalKey;
    //记录启动的Activity总数
    private int startedCount = 0;
    /**
     * Set by a stop during a configuration change so the following start is not counted; e.g. a
     * rotation leaves startedCount at 1 through the stop and the start.
     */
    private boolean changingConfig = false;
    private boolean inBackground = false;
    private boolean inForeground = false;
    /**
     * Sum of pause-to-resume gaps longer than one second, built in accumulateUsage.
     */
    private long reduceTime = 0;
    /**
     * Reset on every start, so each session runs from the latest activity start.
     */
    private long sessionStartTime = 0;
    private long sessionTime = 0;

    /**
     * Last paused activity, kept so accumulateUsage can match the resume or stop of that same
     * instance.
     */
    private int pausedActivityHash;
    private String pausedActivityName;
    private long pausedTime;
    String lastActivityName;

    /**
     * Set and cleared by background tasks; read by startSplashIfNeeded.
     */
    boolean mainActivityLeft;
    /**
     * Static, so it can be read without this instance; updated on resume, on start while in
     * foreground and on going to background.
     */
    public static long lastActiveTime;

    public ActivityLifeCycle() {
        String today = DateUtils.getTodayString();
        todayKey = today + "-app_use_time_total_2";
        endTotalKey = today + "-app_use_time_end_total_2";
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.t(tag).d("onActivityCreated" + getActivityName(activity));
    }


    @Override
    public void onActivityStarted(Activity activity) {
        Logger.t(tag).d("onActivityStarted " + getActivityName(activity) + " " + startedCount);
        // Another activity starting while the app is in the foreground closes the current slice;
        // e.g. A starts at 0 ms and B at 5000 ms, so 5000 ms is saved and the clock restarts
        // below. Otherwise mark the app as coming from the background so onActivityResumed can
        // switch it to foreground.
        if (startedCount != 0 && inForeground) {
            sessionTime =System.currentTimeMillis() - sessionStartTime;
            lastActiveTime = System.currentTimeMillis();
            saveTodayTime(activity, sessionTime);
        } else {
            inBackground = true;
        }
        sessionStartTime = System.currentTimeMillis();
        if (changingConfig) {
            changingConfig = false;
        } else {
            startedCount++;
            // The splash check runs through RunUtils off the calling thread.
            RunUtils.runInBackground(() -> startSplashIfNeeded(activity));
        }
    }

     /**
      * LEAVE_TIME is in milliseconds but delta is in seconds; with leave 200 s ago and the default
      * threshold 180, 200 > 180 starts the splash. The flag is cleared on any return of
      * MainActivity, so only the first return after leaving checks the time.
      */
     private void startSplashIfNeeded(Activity activity) {
        long leaveTime = SP2Util.getLong("LEAVE_TIME", 0L);
        long delta =( System.currentTimeMillis()- leaveTime) / 1000;
        int criticalTime = SP2Util.getInt("LEAVE_APP_CHECK", 180);
        String mainActivityName = MainActivity.class.getName();
        String currentActivityName = activity.getClass().getName();
        boolean mainActivityBack = mainActivityLeft && mainActivityName.equals(currentActivityName);
        if (mainActivityBack) {
            mainActivityLeft = false;
            if (delta > criticalTime) {
             try{
                 Intent intent = new Intent(activity, SplashActivity.class);
                 intent.putExtra("WAKE_APP", true);
                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 activity.startActivity(intent);
             }catch (Exception e) {
                 Logger.e(e,"registerActivityLifecycle startSplashActivity");
             }

            }
        }
    }

    /**
     * Activity显示,相当于Activity的onResume
     *
     * @param activity Activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Logger.t(tag).d("onActivityResumed" + getActivityName(activity));
        lastActiveTime = System.currentTimeMillis()  ;
        accumulateUsage(activity);
        // A resume with the screen off or locked does not count as switching to foreground.
        if (inBackground && isScreenOn(activity)) {
            inForeground = true;
            Logger.d("switch to foreground");
        }

        if (inForeground) {
            inBackground = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.t(tag).d("onActivityPaused" + getActivityName(activity));
        pausedActivityName = getActivityName(activity);
        pausedActivityHash = activity.hashCode();
        pausedTime = System.currentTimeMillis();
    }

    /**
     * 每启动一个Activity, 则 startedCount++;
     * 每停止一个Activity, 则 startedCount--;
     * 如果当前startedCount=0;则APP退到后台
     *  */
    @Override
    public void onActivityStopped(Activity activity) {
        Logger.t(tag).d("onActivityStopped" + getActivityName(activity));
        accumulateUsage(activity);
        // Returns before the decrement so startedCount stays the same across a configuration
        // change.
        if (activity.isChangingConfigurations()) {
            changingConfig = true;
            return;
        }
        startedCount--;
        if (startedCount == 0) {
            inForeground = false;
            Logger.t(tag).d("switch to background (reduce time[" + reduceTime + "])");
            // A session started before today's midnight counts only from midnight; e.g. started
            // 23:50 and stopped 00:10 gives 10 minutes.
            if (getDayStartMillis() > sessionStartTime){
                sessionTime = System.currentTimeMillis() - getDayStartMillis();
            } else {
                sessionTime = System.currentTimeMillis() - sessionStartTime;
            }
            saveTodayTime(activity, sessionTime);
            lastActiveTime = System.currentTimeMillis();
            Logger.t(tag).d("run time  :"+sessionTime);
            // Leave time is stored so startSplashIfNeeded can measure the absence.
            RunUtils.runInBackground(() -> recordLeave(activity));
        }
    }

     /**
      * Flags MainActivity as left only if it was the last activity stopped.
      */
     private void recordLeave(Activity activity) {
        SP2Util.putLong("LEAVE_TIME", System.currentTimeMillis());
        String mainActivityName = MainActivity.class.getName();
        if (mainActivityName.equals(activity.getClass().getName())) {
            mainActivityLeft = true;
        }
        lastActivityName = activity.getClass().getName();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.t(tag).d("onActivitySaveInstanceState" + getActivityName(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.t(tag).d("onActivityDestroyed" + getActivityName(activity));
        RunUtils.runInBackground(() -> recordDestroyed(activity));
    }

     /**
      * Destroying MainActivity clears the flag, so a new MainActivity started later does not
      * trigger the splash.
      */
     private void recordDestroyed(Activity activity) {
         String mainActivityName = MainActivity.class.getName();
         if (mainActivityName.equals(activity.getClass().getName())) {
             mainActivityLeft = false;

         }
         lastActivityName = activity.getClass().getName();
     }

     // 累积
    private void accumulateUsage(Activity activity) {
        if (getActivityName(activity).equals(pausedActivityName) && activity.hashCode() == pausedActivityHash) {
            long time = System.currentTimeMillis() - pausedTime;
            if (time > 1000) {
                reduceTime += time;
            }
        }

        pausedActivityHash = -1;
        pausedActivityName = null;
        pausedTime = 0;
    }

    // 判断是否点亮屏幕, 手机解锁也算在内
    private boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive on API 20 and up, isScreenOn on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn();
    }

    private String getActivityName(Activity activity) {
        return activity.getClass().getCanonicalName();
    }

    /**
     * Midnight in the default time zone; dividing then multiplying by 1000 drops the leftover
     * milliseconds, e.g. 1700000000123 becomes 1700000000000.
     */
    private long getDayStartMillis() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long millis = c.getTimeInMillis();
        long seconds = millis / 1000;
        millis = seconds * 1000;
        return millis;
    }


    /**
     * Read-add-write of the day's total in milliseconds under todayKey.
     */
    private void saveTodayTime(Context context,long time) {
         long todayTotal = SP2Util.getLong(todayKey, 0l);
        Logger.t(tag).d("today :" + todayKey + "     time : "+ todayTotal);
         long newTime = todayTotal +time;
         Logger.t(tag).d("today totalTime:" + newTime);
         SP2Util.putLong(todayKey, newTime);
         SP2Util.getLong(endTotalKey, 0l);
     }

}
