/*
 * Tracks the open activities in one list held by a single shared instance, so the whole app can be
 * closed from anywhere. finishAllActivities finishes each listed activity that is not already
 * finishing and then empties the list. exitApp runs that step before killing its own process.
 */
package com.galmetra;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the app's open activities (added in MyActivity.onCreate, removed in onDestroy).
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    /**
     * A copy-on-write list makes the loop in finishAllActivities iterate over a snapshot, even if
     * the list changes meanwhile.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public boolean hasActivities() {
        return !activities.isEmpty();
    }

    public void finishAllActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Finishes every activity, then ends the process.
     */
    public void exitApp() {
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
