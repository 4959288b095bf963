/*
 * Static helpers for this app and for other installed apps, built on the Android package manager,
 * activity manager and settings screens. Most of them take the application context from
 * App.getAppContext(), and a few use a Context passed in by the caller. Several helpers add
 * FLAG_ACTIVITY_NEW_TASK, which the platform needs when the starting context is not an Activity.
 * The two APK install helpers build the same VIEW intent. It uses a FileProvider content URI on
 * Android 7.0 and later and a file URI before that. The process helpers scan the running-process
 * list by pid or by name, so callers can spot the main process and stop the remoteWeb process.
 */
package com.galmetra.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.galmetra.App;
import com.galmetra.activity.SplashActivity;
import com.galmetra.bean.SpreadApp;
import com.galmetra.warmtown.BuildConfig;

import java.io.File;
import java.util.List;

/**
 * @description 包相关相关功能
 * <p>
 **/

public class PackageUtils {
    private static Uri getMarketUri(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }

    /**
     * Opens the system settings screen. A null context does nothing, and any exception from
     * startActivity is swallowed, such as when no activity handles the action.
     */
    public static void openSettings(Context context){
        try {
            if(context != null)
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception ignored){}
    }

    /**
     * Uses the same guard and swallow pattern as openSettings, for the wireless and network
     * settings screen.
     */
    public static void openWirelessSettings(Context context){
        try {
            if(context != null)
                context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception ignored){}
    }

    // 当前应用是否在栈顶
    public static boolean isAppOnTop() {
        // Asks for at most one running task, the front one, and compares its base activity package
        // with the fixed name from getAppPackageName. If no task comes back, the loop body never
        // runs and the result is false.
        ActivityManager activityManager = (ActivityManager) App.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo info : activityManager.getRunningTasks(1)) {
            if (info != null && !TextUtils.isEmpty(info.baseActivity.getPackageName())
                    && info.baseActivity.getPackageName().equals(getAppPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The version name and code come from the build config compiled into this app, not from the
     * package manager.
     */
    public static String getAppVersion(){
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Looks up this app's own ApplicationInfo with GET_META_DATA so that its metaData bundle is
     * filled in. If the package is not found, it prints the stack trace and returns null.
     */
    @Nullable
    public static ApplicationInfo getAppInfo(){
        ApplicationInfo appInfo = null;
        try {
            Context context = App.getAppContext();
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Returns a fixed string instead of reading context.getPackageName(), so it does not follow
     * the package name the app actually runs under.
     */
    public static String getAppPackageName(){
        return "com.galmetra.warmtown";
    }

    /**
     * Starts the system installer for an APK file. It returns quietly when context is null or the
     * file does not exist.
     */
    public static void installApk(Context context, File file){
        if(context == null || !file.exists()){
            return ;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("application/vnd.android.package-archive");
        Uri data;
        // 判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // "com.galmetra.warmtown.fileprovider"即是在清单文件中配置的authorities
            data = FileProvider.getUriForFile(App.getAppContext(), "com.galmetra.warmtown.fileprovider", file);
        } else {
            data = Uri.fromFile(file);
        }
        // 授权一次性读取URI所指定文件的权利
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // NEW_TASK is needed because the context may be the application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setDataAndType sets the URI and the MIME type together. Calling setData after setType
        // would clear the type, so this single call keeps both.
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Starts another app through its launcher intent from the application context. Nothing happens
     * when the package has no launch intent, for example when it is not installed or has no
     * launcher activity, or when the lookup throws.
     */
    public static void launchApp(String packageName){
        Context context = App.getAppContext();
        if(context != null){// 直接启动
            PackageManager packageManager = context.getPackageManager();
            Intent intent = null;
            try {
                intent = packageManager.getLaunchIntentForPackage(packageName);
            } catch (Exception e){
                e.printStackTrace();
            }

            if(intent != null) {
                // setFlags replaces every flag the launcher intent already carried with NEW_TASK
                // alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * A package counts as installed when getApplicationInfo finds it. An empty name, a missing app
     * context or NameNotFoundException all give false.
     */
    public static boolean isAppInstalled(String packageName) {
        Context context = App.getAppContext();
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }

        boolean isInstalled = true;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_SIGNATURES);
            if (ai == null) {
                isInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * Returns the versionName of any installed package. It returns an empty string when the name
     * is empty, when there is no app context or when the package is not found. The platform
     * returns null here if the package declares no version name.
     */
    public static String getVersionName(String pkgName) {
        Context context = App.getAppContext();
        if (TextUtils.isEmpty(pkgName) || context == null) {
            return "";
        }

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the same installer intent as installApk but returns it instead of starting it. An
     * empty path gives null, and the file's existence is not checked here.
     */
    public static Intent buildInstallIntent(SpreadApp app, String apkFilePath){
        Intent intent = null;
        if(!TextUtils.isEmpty(apkFilePath)){
            File file = new File(apkFilePath);
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri data;
            // 判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // "com.galmetra.warmtown.fileprovider"即是在清单文件中配置的authorities
                data = FileProvider.getUriForFile(App.getAppContext(), "com.galmetra.warmtown.fileprovider", file);
            } else {
                data = Uri.fromFile(file);
            }
            // 授权一次性读取URI所指定文件的权利
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
        }
        return intent;
    }

    /**
     * Posts to the UI thread through RunUtils and then opens the per-app settings screen for
     * installing unknown apps.
     */
    public static void openUnknownAppSettings(@NonNull Context context){
        RunUtils.runOnUiThread(() -> openUnknownAppSettingsNow(context));
    }

    private static void openUnknownAppSettingsNow(@NonNull Context context){
        // The package: URI limits the settings screen to this app's package, which is read from
        // the context here rather than taken from the fixed name in getAppPackageName.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 获取栈顶的应用包名
    public static String getTopActivityPackage(int index) {
        ActivityManager activityManager = (ActivityManager) App.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // index is zero-based into the task list, so index + 1 tasks are requested for that
        // index to exist. For example, index 1 asks for two tasks and returns the second. Returns
        // null when fewer come back or the entry has no base activity.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(index + 1);
        if (tasks == null || tasks.isEmpty() || tasks.size() <= index) {
            return null;
        }

        ActivityManager.RunningTaskInfo info = tasks.get(index);
        if (info == null) {
            return null;
        }
        ComponentName baseActivity = info.baseActivity;
        if (baseActivity == null) {
            return null;
        }
        return baseActivity.getPackageName();
    }

    /**
     * 重启应用
     */
    public static void restartApp(){
        // Order matters. Every tracked activity is finished first, then the splash activity is
        // started in a new task, and the current process is killed only after the start request
        // has been issued.
        Context context = App.getAppContext();
        // This is written fully qualified because android.app.ActivityManager is imported under
        // the same simple name.
        com.galmetra.ActivityManager.getInstance().finishAllActivities();

        Intent intent = new Intent(App.getAppContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    /**
     * 获取当前进程名
     * @return 进程名
     */
    public static String getProcessName(Context context, int pid) {
        // Scans the running processes for the entry with the given pid and returns its name. It
        // returns null when the list is unavailable or no entry matches.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context applicationContext) {
        // The main process is named after the package. Secondary processes carry a ":" suffix, as
        // in "com.galmetra.warmtown:remoteWeb", and return false, as does a null name.
        return applicationContext.getPackageName().equals(PackageUtils.getProcessName(applicationContext, Process.myPid()));
    }

    /**
     * @param context
     * 打开应用详情页设置页面
     */
    public static void openAppDetailsSettings(Context context) {
        // Opens the system app details page for the fixed package name; fromParts gives
        // package:com.galmetra.warmtown.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", PackageUtils.getAppPackageName(), null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Starts packageName's launcher activity. noAppToast is shown instead when there is no launch
     * intent or the intent resolves to no activity, and an empty noAppToast shows nothing.
     */
    public static void launchAppOrToast(Context context, String packageName, String noAppToast) {
        if (context == null) {
            return;
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else if (!TextUtils.isEmpty(noAppToast)) {
                ToastUtils.showToast(noAppToast);
            }
        } else {
            if (!TextUtils.isEmpty(noAppToast)) {
                ToastUtils.showToast(noAppToast);
            }
        }
    }

    /**
     * Kills this app's remoteWeb process when it is found. getRemoteWebPid returns 0 for not
     * found, so the pid > 0 check skips the kill.
     */
    public static void killRemoteWebProcess(){
        int pid = getRemoteWebPid(App.getAppContext());
        if (pid > 0) {
            Process.killProcess(pid);
        }
    }

    /**
     * Finds the pid of "com.galmetra.warmtown:remoteWeb". Returns 0 when it is not running, the list
     * is unavailable or the lookup throws.
     */
    private static int getRemoteWebPid(@NonNull Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am
                    .getRunningAppProcesses();
            if (runningApps == null) {
                return 0;
            }

            // The first process whose name matches exactly is the one returned.
            for (ActivityManager.RunningAppProcessInfo appInfo : runningApps) {
                if ("com.galmetra.warmtown:remoteWeb".equals(appInfo.processName)) {
                    return appInfo.pid;
                }
            }
        } catch (Exception e) {
            return 0;
        }

        return 0;
    }
}
