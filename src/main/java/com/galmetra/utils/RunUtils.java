package com.galmetra.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs work on the UI thread or on the app's thread pool.
 */
public class RunUtils {

    /**
     * Runs on the UI thread (at once when already there); an exception is logged, not thrown, so
     * one failing step does not stop the caller's next one.
     */
    public static void run(Runnable runnable) {
        runOnUiThread(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                Log.e("RunUtils", "run", e);
            }
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnUiThread(runnable);
        }
    }

    /**
     * Always queued, so it runs after the UI thread's current work.
     */
    public static void postOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        ThreadPoolExecutorInstance.getInstance().getExecutorService().execute(runnable);
    }
}
