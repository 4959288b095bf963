/*
 * Reads whether the app may post notifications and sends the user to the system screen where that
 * is changed, with a callback when that screen cannot open.
 */
package com.galmetra.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class NotificationSetUtil {

    public static boolean isNotificationEnabled(Context context) {
        // Goes through NotificationManagerCompat so the same call works on every supported API
        // level.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens this app's notification settings (its details page before Android 8);
     * onFailed, if given, runs when no settings screen can be opened.
     */
    public static void openNotificationSetting(Context context, Runnable onFailed) {
        Intent intent = new Intent();
        // API 26 added the per-app notification screen, which takes the package as an extra, while
        // the details page takes it as a package: URI.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Needed when context is not an activity, such as the application context, since starting
        // an activity from it requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing settings activity throws (for example ActivityNotFoundException); the catch
        // turns that into a call to onFailed instead of a crash.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            if (onFailed != null) {
                onFailed.run();
            }
        }
    }
}
