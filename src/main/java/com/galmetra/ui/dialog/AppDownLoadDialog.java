/*
 * Shows a dialog that promotes one SpreadApp: its icon, title and description, plus two coin
 * texts. Its download button launches the app if it is installed, installs an APK already at the
 * download path, or starts a download that drives the button label and progress bar. ButterKnife
 * binds the views in onCreate, so the click handler and the download listener need onCreate to
 * have run first. The dialog joins the event bus in onCreate and leaves it in
 * onDetachedFromWindow; while it is on the bus, an AppInstallEvent for the promoted package closes
 * it.
 */
package com.galmetra.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.squareup.otto.Subscribe;
import com.galmetra.App;
import com.galmetra.bean.SpreadApp;
import com.galmetra.control.BusProvider;
import com.galmetra.control.download.FileDownManager;
import com.galmetra.event.AppInstallEvent;
import com.galmetra.utils.ImageLoaderHelper;
import com.galmetra.utils.PackageUtils;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.StringUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;
import com.galmetra.widget.DivideRelativeLayout;

import java.io.File;

public class AppDownLoadDialog extends Dialog {

    @BindView(R.id.tv_install_app)
    TextView mInstall;
    @BindView(R.id.reward_coin_text)
    TextView rewardCoinText;
    @BindView(R.id.download_reward_coin_text)
    TextView downloadRewardCoinText;
    @BindView(R.id.iv_icon_launcher)
    ImageView mCover;
    @BindView(R.id.tv_app_name)
    TextView mAppName;
    @BindView(R.id.tv_app_hint)
    TextView mDesc;
    @BindView(R.id.rl_update_app_info)
    RelativeLayout rlUpdateAppInfo;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.dl_download)
    DivideRelativeLayout dlDownload;
    @BindView(R.id.close)
    ImageView close;

    private Activity activity;
    private SpreadApp spreadApp;
    private Unbinder unbinder;
    private String rewardCoin;
    private String downloadRewardCoin;

    /**
     * spreadApp may be null; then the texts stay as laid out and the download button does nothing.
     * Coin strings may be null and show as empty through StringUtils.safeText.
     */
    public AppDownLoadDialog(Activity activity, SpreadApp spreadApp, String rewardCoin,String donwloadRewardCoin) {
        super(activity, R.style.dialog_Theme);
        this.activity = activity;
        this.spreadApp = spreadApp;
        this.rewardCoin = rewardCoin;
        downloadRewardCoin = donwloadRewardCoin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_download);
        ButterKnife.bind(this);
        // Registration must be paired with the unregister in onDetachedFromWindow, or the bus
        // keeps delivering install events to a dialog that has gone away.
        BusProvider.register(this);
        // The width is 80% of the screen width, truncated to int; for example, 1080 px gives 864
        // px, with the height wrapping the content.
        int width = (int) (0.8 * App.getAppResources().getDisplayMetrics().widthPixels);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no SpreadApp, the views keep their layout defaults, including the coin texts, which
        // are set only inside this block.
        if (spreadApp != null) {
            ImageLoaderHelper.getInstance().displayImageOrHide(mCover, spreadApp.image);
            mAppName.setText(spreadApp.title);
            rewardCoinText.setText(StringUtils.safeText(rewardCoin));
            downloadRewardCoinText.setText(StringUtils.safeText(downloadRewardCoin));
            mDesc.setText(StringUtils.safeText(spreadApp.description));

        }
    }

    @OnClick({R.id.close, R.id.dl_download})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.dl_download:
                // The checks run in order: installed app first, then an existing file at the
                // download path, then a fresh download. An app that is installed is launched even
                // if its APK is still on disk.
                if(spreadApp!=null){
                    // The destination file is derived from the app url alone, so a finished
                    // earlier download of the same url is found here and installed instead of
                    // fetched again.
                    final File destFile = FileDownManager.getDownloadFile(spreadApp.url);
                    if(PackageUtils.isAppInstalled(spreadApp.pkg)) {
                        PackageUtils.launchApp(spreadApp.pkg);
                    }else if (destFile.exists()) {
                        PackageUtils.installApk(activity, destFile);
                    }else{
                        downloadApp();
                    }
                }
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This undoes the register call in onCreate.
        BusProvider.unregister(this);

    }


    private void downloadApp() {
        // The listener writes to mInstall and mProgressBar, so the views bound in onCreate must
        // still exist when download callbacks arrive. The three boolean options take their meaning
        // from FileDownManager.
        FileDownManager.downloadAppWithOptions(activity, spreadApp, true, false, true, createDownloadListener(mInstall, mProgressBar));
        // The toast is posted right after the download is requested; it does not wait for the
        // started callback.
        ToastUtils.postToast(App.getStringFormatted(R.string.now_downloading));
    }


    private FileDownloadSampleListener createDownloadListener(final TextView install, final ProgressBar progressBar) {
        return new FileDownloadSampleListener() {
            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
                install.setText("开始");
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                install.setText("下载出错");
                // The partial temp file for this url is removed on the UI thread. A later click
                // then finds no temp data left from the failed attempt.
                RunUtils.postOnUiThread(()->deleteDownloadedFile());
            }

            private void deleteDownloadedFile(){
                String downloadTempPath = FileDownManager.getTempPath(spreadApp.url);
                File downloadTempFile = new File(downloadTempPath);
                if (downloadTempFile.exists()){
                    downloadTempFile.delete();
                }
            }

            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
                // The bar is reset to 0 on each start, so a restarted download does not show the
                // previous attempt's progress.
                progressBar.setProgress(0);
                install.setText("下载(0%)");
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // The double arithmetic avoids int overflow in soFarBytes * 100. The cast
                // truncates, so 512000 of 2048000 gives 25, and 1999 of 2000 gives 99 rather than
                // 100.
                int precent = (int) (100.0 * soFarBytes / totalBytes);
                progressBar.setProgress(precent);
                install.setText("下载(" + precent + "%)");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                install.setText("安装");
                // The path reported by the finished task is handed to the installer. The dialog
                // stays open until a matching AppInstallEvent arrives.
                FileDownManager.installDownloadedApp(activity, spreadApp, task.getTargetFilePath());
            }
        };
    }

    @Subscribe
    public void onAppInstall(AppInstallEvent event) {
        // A null or empty package name is ignored. Otherwise the dialog closes only when the name
        // equals spreadApp.pkg and the dialog is still showing; any exception from dismiss is
        // caught and printed.
        if (!TextUtils.isEmpty(event.packageName)) {
            if (spreadApp != null && event.packageName.equals(spreadApp.pkg)) {
                try {
                    if (isShowing()) {
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
