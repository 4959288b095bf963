/*
 * Presents an available app version and, on request, downloads and installs its package. onCreate
 * binds the views, sizes the window, and fills in the title, version, HTML description and package
 * size. A forced update (is_coerce) makes the dialog non-cancelable and hides the close text.
 * Tapping download deletes any leftover temp file, starts a FileDownloader task, and swaps this
 * dialog for a DownloadDialog showing percent progress. On completion the file is prepared and an
 * install intent is started.
 */
package com.galmetra.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.galmetra.App;
import com.galmetra.bean.SpreadApp;
import com.galmetra.bean.Version;
import com.galmetra.control.download.FileDownManager;
import com.galmetra.preference.AppFileManager;
import com.galmetra.utils.PackageUtils;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.StringUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;

import java.io.File;

/**
 * Des:检查到新版本的时候开启此弹窗
 */

public class UpdateDialog extends Dialog {
    public static final String TAG = UpdateDialog.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTextView;
    @BindView(R.id.tv_update_content)
    TextView mUpdateContentTextView;
    @BindView(R.id.tv_version)
    TextView mVersionTextView;
    @BindView(R.id.tv_close)
    TextView mTextViewClose;
    @BindView(R.id.tv_app_size)
    TextView mTextViewAppSize;
    @BindView(R.id.tv_download)
    TextView mDownloadTextView;
    /**
     * Hosts the DownloadDialog and starts the install intent.
     */
    private Activity activity;

    @BindView(R.id.update_bg)
    ImageView update_bg;


    /**
     * Supplies the URL, the texts and the forced flag; both onCreate and download read it.
     */
    private Version version;


    public UpdateDialog(Activity activity, Version version) {
        super(activity, R.style.dialog_Theme);
        this.activity = activity;
        this.version = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_update_dialog);
        ButterKnife.bind(this);
        setupWindow();

        // If a downloaded file for this URL already exists, only the button label changes, to
        // install now.
        if(FileDownManager.getDownloadFile(version.getUrl()).exists()){
            mDownloadTextView.setText("立即安装");
        }


        // With is_coerce true, neither the back key nor an outside touch cancels, and the close
        // text becomes INVISIBLE so it still keeps its space in the layout.
        setCancelable(!version.getIs_coerce());
        setCanceledOnTouchOutside(!version.getIs_coerce());
        mTextViewClose.setVisibility(version.getIs_coerce() ? View.INVISIBLE : View.VISIBLE);

        mTitleTextView.setText(StringUtils.safeText(version.getTitle()));
        mVersionTextView.setText("V" + version.getApp_version());
        mUpdateContentTextView.setText(Html.fromHtml(StringUtils.safeText(version.getDescription())));
        mTextViewAppSize.setText("安装包大小：" + version.getApk_size());
    }

    @OnClick(R.id.tv_close)
    public void close() {
        dismiss();
    }


    @OnClick(R.id.tv_download)
    public void download() {
        SpreadApp app = new SpreadApp();
        // The URL's hashCode becomes the app id passed to the install intent builder, so equal
        // URLs give equal ids.
        app.id = version.getUrl().hashCode();
        app.url = version.getUrl();

        // 存在就直接删除
        File file = FileDownManager.getTempFile(version.getUrl());
        if (file.exists()) {
            file.delete();
        }
        // Created before the download starts so every listener callback reaches the same instance.
        DownloadDialog dialog = new DownloadDialog(activity, version.getUrl());
        // Saves to the path FileDownManager derives from the URL, with up to two automatic retries
        // before error is called.
        FileDownloader.getImpl().create(app.url)
                .setPath(FileDownManager.getDownloadPath(app.url))
                .setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400) // 回调频率控制
                .setAutoRetryTimes(2)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        // This dialog closes and the progress dialog opens only once the download
                        // has actually started.
                        dismiss();
                        dialog.show();
                    }


                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Computed in double so soFarBytes * 100 cannot overflow int on packages
                        // over about 21 MB; for example, 3,000,000 of 12,000,000 bytes gives 25.
                        int percent = (int) (soFarBytes * 100.0 / totalBytes);
                        dialog.updateProgress(percent);
                    }


                    @Override
                    protected void completed(BaseDownloadTask task) {
                        dialog.dismiss();

                        // The progress dialog is closed first; a failure while preparing the file
                        // or starting the installer is only printed.
                        try {
                            AppFileManager.prepareInstallFile(task.getTargetFilePath());
                            // 开始安装
                            activity.startActivity(PackageUtils.buildInstallIntent(app, task.getTargetFilePath()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        ToastUtils.showError(e);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }
                }).start();
    }

    private void setupWindow(){
        // Any failure while sizing, such as a missing window, is printed and the default size is
        // kept.
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Width is 3/4 plus 1/12 of the screen, that is 10/12; a 1080 px screen gives 810 + 90
            // = 900 px.
            int width = (int) (3 * App.screenWidth / 4 + App.screenWidth / 12);
            lp.width = width;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) update_bg.getLayoutParams();
            // The header image keeps a 550:287 ratio to the window width, so 900 px wide gives 900
            // * 287 / 550 = 469 px in integer math.
            bgParams.height = width * 287 / 550;

            getWindow().setAttributes(lp);
            getWindow().setBackgroundDrawable(
                    new ColorDrawable(App.getResColor(android.R.color.transparent)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showNow() {
        super.show();
    }

    @Override
    public void show() {
        // Posted through RunUtils, like dismiss, which the download listener's started callback
        // also goes through.
        RunUtils.runOnUiThread(()->{
            showNow();
        });
    }

    private void dismissNow() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        RunUtils.runOnUiThread(()->{
            dismissNow();
        });
    }
}
