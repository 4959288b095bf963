/*
 * Downloads the package of a SpreadApp and opens the system installer when it is done. The public
 * download methods share one decision path: if the target file already exists or Wi-Fi is
 * connected, startDownload runs at once; on another connection the user is asked to confirm first,
 * and with no connection a prompt leads to the network settings. startDownload gives the url to
 * FileDownloader, targeting a path made from the url's hash inside AppFileManager.DOWNLOAD_DIR,
 * and the listener decides what happens on completion. downloadWithProgress adds a progress dialog
 * whose cancel button pauses the task, and the temp-file helpers use the same hash naming.
 */
package com.galmetra.control.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.galmetra.bean.SpreadApp;
import com.galmetra.network.NetUtils;
import com.galmetra.network.action.Action0;
import com.galmetra.preference.AppFileManager;
import com.galmetra.utils.FileUtils;
import com.galmetra.utils.PackageUtils;
import com.galmetra.utils.PromptUtils;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;

import java.io.File;

//文件下载功能

public class FileDownManager {

    /**
     * Suffix of the temporary file named from the same url hash as the finished .apk; deleteFile
     * removes only that file.
     */
    private static final String TEMP_SUFFIX = ".temp";

    public static void downloadApp(Context context, final SpreadApp spreadApp) {
        // The listener installs the package as soon as the task completes, using the path the
        // downloader wrote to.
        FileDownloadSampleListener downListener = new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                installDownloadedApp(context, spreadApp, task.getTargetFilePath());
            }


        };
        // An existing file at the url's target path skips every network check and prompt; this
        // check needs a non-empty url, because getDownloadFile returns null for an empty one.
        if (getDownloadFile(spreadApp.url).exists()) {
            startDownload(context, spreadApp, true, true, true, downListener);
            return;
        }
        // On a connection other than Wi-Fi the download starts only from the prompt's callback,
        // and with no connection the prompt leads to the network settings screen instead of a
        // download.
        if (NetUtils.isNetworkConnected()) {
            if (NetUtils.isWifiConnected(context)) {
                startDownload(context, spreadApp, true, true, true, downListener);
            } else {
                PromptUtils.showAppAlertDialog(context, R.string.mobel_down_info,
                        (dialog, which) -> having_net_confirm(context, spreadApp, downListener, dialog, which));
            }
        } else {
            PromptUtils.showAppAlertDialog(context, R.string.no_network_info,
                    (dialog, which) -> having_not_net_setting(context, dialog, which));
        }
    }

    private static void having_net_confirm(Context context, final SpreadApp spreadApp, FileDownloadSampleListener downListener, DialogInterface dialog, int which) {
        startDownload(context, spreadApp, true, true, true, downListener);
    }

    private static void having_not_net_setting(Context context, DialogInterface dialog, int which) {
        // 跳转网络连接设置
        try {
            // Failures such as no settings screen being available are caught and ignored, so
            // nothing further happens.
            context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        } catch (Exception ignored) {
        }
    }


    /**
     * 指定监听器下载App
     */
    public static void downloadAppWithListener(Context context, final SpreadApp spreadApp, FileDownloadSampleListener downListener) {
        // The same flow as downloadApp, but the caller's listener decides what happens on
        // completion; nothing here installs the file.
        if (getDownloadFile(spreadApp.url).exists()) {
            startDownload(context, spreadApp, true, true, true, downListener);
            return;
        }
        if (NetUtils.isNetworkConnected()) {
            if (NetUtils.isWifiConnected(context)) {
                startDownload(context, spreadApp, true, true, true, downListener);
            } else {
                PromptUtils.showAppAlertDialog(context, R.string.mobel_down_info,
                        (dialog, which) -> confirmMobileDownload(context, spreadApp, downListener, dialog, which));
            }
        } else {
            PromptUtils.showAppAlertDialog(context, R.string.no_network_info,
                    (dialog, which) -> openNetworkSettings(context, dialog, which));
        }
    }

    /**
     * 下载App，手机数据下载时提醒，无网络时提示设置
     */
    public static void downloadAppWithOptions(Context context, final SpreadApp spreadApp, boolean backCompatibility, boolean downForSuggest, boolean autoOpenApp, FileDownloadSampleListener downListener) {
        // The three flags are passed through unchanged to startDownload on every path.
        if (getDownloadFile(spreadApp.url).exists()) {
            startDownload(context, spreadApp, backCompatibility, downForSuggest, autoOpenApp, downListener);
            return;
        }
        if (NetUtils.isNetworkConnected()) {
            if (NetUtils.isWifiConnected(context)) {
                startDownload(context, spreadApp, backCompatibility, downForSuggest, autoOpenApp, downListener);
            } else {
                // Unlike the two methods above, these prompts are built here with AlertDialog and
                // appear only for an Activity context; with any other context nothing is shown and
                // no download starts.
                showMobileAlert(context, spreadApp, backCompatibility, downForSuggest, autoOpenApp, downListener);
            }
        } else {
            showNoNetAlert(context);
        }
    }

    private static void confirmMobileDownload(Context context, SpreadApp spreadApp, FileDownloadSampleListener downListener, DialogInterface dialog, int which) {
        startDownload(context, spreadApp, true, true, true, downListener);
    }

    private static void openNetworkSettings(Context context, DialogInterface dialog, int which) {
        // 跳转网络连接设置
        try {
            context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        } catch (Exception ignored) {
        }
    }


    private static void showMobileAlert(final Context context, final SpreadApp spreadApp, final boolean backCompatibility, final boolean downForSuggest, final boolean autoOpenApp, final FileDownloadSampleListener downListener) {
        // 进行移动网络提醒
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            // A finishing Activity gets no dialog, so no download starts.
            if (!act.isFinishing()) {
                new AlertDialog.Builder(act)
                        .setMessage(R.string.mobel_down_info)
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(R.string.confirmation, (dialog, which) -> startDownload(context, spreadApp, backCompatibility, downForSuggest, autoOpenApp, downListener))
                        .show();
            }
        }
    }

    private static void showNoNetAlert(Context context) {
        // 进行无网络提醒
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            // Only the positive button acts, opening the network settings; the cancel button just
            // dismisses.
            new AlertDialog.Builder(act)
                    .setMessage(R.string.no_network_info)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.setting, (dialog, which) -> openNetworkSettings(context, dialog, which))
                    .show();
        }
    }


    /**
     * 把url下载到对应的文件路径
     */
    private static void startDownload(Context context, SpreadApp spreadApp, boolean backCompatibility, boolean downForSuggest, boolean autoOpenApp, FileDownloadSampleListener downListener) {
        // An empty url returns without creating a task, so the listener is never called.
        if (!TextUtils.isEmpty(spreadApp.url)) {
            // The target path comes from getDownloadPath, so a given url always writes to the same
            // file that the existence checks above look for; the task is set to 300 progress
            // callbacks, a 400 ms minimum interval between speed updates and 2 automatic retries.
            FileDownloader.getImpl().create(spreadApp.url)
                    .setPath(getDownloadPath(spreadApp.url))
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setAutoRetryTimes(2)
                    .setListener(downListener)
                    .start();
        }
    }

    private static void cancelDownload(BaseDownloadTask baseDownloadTask) {
        if (baseDownloadTask != null) {
            // Pausing by task id stops the transfer without deleting what was already written; a
            // null task, as before started() has run, is ignored.
            FileDownloader.getImpl().pause(baseDownloadTask.getId());
        }
    }


    /**
     * 根据url生成对应的文件路径
     *
     * @param url
     * @return 文件路径，url为空时返回null
     */
    public static String getDownloadPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The url's hashCode gives a short, stable name: "abc" hashes to 96354 and maps to
            // 96354.apk in DOWNLOAD_DIR. A negative hash keeps its minus sign, and two urls with
            // equal hashes share one file.
            return new File(AppFileManager.DOWNLOAD_DIR, url.hashCode() + ".apk").getAbsolutePath();
        }
        return null;
    }

    public static File getDownloadFile(String url) {
        String path = getDownloadPath(url);
        // Returns null rather than a File for an empty url, so callers must check for null before
        // calling exists().
        return !TextUtils.isEmpty(path) ? new File(path) : null;
    }
    public static String getTempPath(String url) {
        // The same naming as getDownloadPath with ".temp" in place of ".apk", so both files for
        // one url sit side by side.
        return !TextUtils.isEmpty(url)
                ? new File(AppFileManager.DOWNLOAD_DIR, url.hashCode() + TEMP_SUFFIX).getAbsolutePath() : null;
    }

    public static File getTempFile(String url) {
        return !TextUtils.isEmpty(getTempPath(url))
                ? new File(getTempPath(url)) : null;
    }

    /**
     * 创建下载的进度条
     */
    private static ProgressDialog createProgressDialog(Activity context, Action0 callback) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        // The back key can dismiss the dialog, but touches outside it cannot.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("文件下载");
        // A maximum of 100 makes the bar's value a whole percentage, matching what progress()
        // computes.
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        // The positive button only hides the dialog; the download keeps running and completed()
        // still opens the installer.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载", (dialog, which) -> progressDialog_dismiss(dialog, which));
        // The negative button dismisses the dialog and then runs callback, which
        // downloadWithProgress wires to pause the task.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载", (dialog, which) -> alertDialog_cancel_download(callback, dialog, which));
        return progressDialog;
    }

    private static void progressDialog_dismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void alertDialog_cancel_download(Action0 callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (callback != null) {
            callback.call();
        }
    }


    public static void downloadWithProgress(Activity context, SpreadApp spreadApp) {
        startDownload(context, spreadApp, true, false, false, new FileDownloadSampleListener() {
            // This field initializer runs while the listener is built, before any task exists;
            // this::cancel reads downloadTask only when pressed, so until started() assigns it the
            // pause receives null and is skipped.
            ProgressDialog progressDialog = createProgressDialog(context, this::cancel);

            private void cancel() {
                cancelDownload(downloadTask);
            }
            BaseDownloadTask downloadTask;
            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                downloadTask = task;
                // isShowing guards against showing the dialog twice if started() is called again,
                // and a destroyed Activity gets no dialog.
                if (!context.isDestroyed() && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Computed in double so soFarBytes * 100 cannot overflow an int: 512 of 2048 bytes
                // gives 25. A zero totalBytes gives a NaN or infinite double, which the cast turns
                // into 0 or Integer.MAX_VALUE.
                int progress = (int) (soFarBytes * 100.0 / totalBytes);
                if (!context.isDestroyed()) {
                    // The bar only moves forward: the gap to the new percentage is added, and a
                    // negative gap adds nothing.
                    int velProgress = progress - progressDialog.getProgress();
                    progressDialog.incrementProgressBy(velProgress < 0 ? 0 : velProgress);
                    progressDialog.setProgressNumberFormat(FileUtils.formatSize(soFarBytes) + "/" + FileUtils.formatSize(totalBytes));
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The same steps as installDownloadedApp (prepare the file, then open the
                // installer), run after the dialog is closed; a failure to launch is printed and
                // not rethrown.
                AppFileManager.prepareInstallFile(task.getTargetFilePath());
                progressDialog.dismiss();
                try {
                    context.startActivity(PackageUtils.buildInstallIntent(spreadApp,
                            task.getTargetFilePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // On failure the dialog closes and the error is shown as a toast; paused() above
                // does nothing, since the cancel button has already dismissed the dialog.
                progressDialog.dismiss();
                ToastUtils.showError(e);
            }
        });
    }


    /**
     * 异步删除下载的临时文件
     */
    public static void deleteDownloadedFileAsync(String url) {
        // Only the ".temp" file for the url is deleted, never the finished ".apk", and the work is
        // handed to RunUtils.runInBackground.
        RunUtils.runInBackground(() -> {
            deleteFile(url);
        });
    }

    private static void deleteFile(String url) {
        File file = getTempFile(url);
        // An empty url yields null from getTempFile, so nothing happens; a missing file is skipped
        // too, and the result of delete is not checked.
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static void installDownloadedApp(Context context, SpreadApp spreadApp, String path) {
        try {
            // prepareInstallFile runs before the install intent is built, and an exception from
            // either step is printed and not rethrown.
            AppFileManager.prepareInstallFile(path);
            context.startActivity(PackageUtils.buildInstallIntent(spreadApp,
                    path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
