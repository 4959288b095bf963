/*
 * Shows download progress as a bar and a percentage. A retry button hands the download url to an
 * external app through ACTION_VIEW, and a close button dismisses the dialog. The window is sized
 * and given a transparent background in both onCreate and onStart. updateProgress needs the views
 * bound in onCreate.
 */
package com.galmetra.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmetra.App;
import com.galmetra.utils.RunUtils;
import com.galmetra.warmtown.R;

public class DownloadDialog extends Dialog {
    public static final String TAG = DownloadDialog.class.getSimpleName();
    @BindView(R.id.update_progress)
    ProgressBar mUpdateProgressBar;
    @BindView(R.id.tv_progress)
    TextView mProgressTextView;
    @BindView(R.id.update_bg)
    ImageView update_bg;

    private String url;
    private Activity activity;

    /**
     * The constructor is package-private, so only classes in this package can create the dialog.
     */
    DownloadDialog(Activity activity, String url) {
        super(activity, R.style.dialog_Theme);
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is applied again on each start, so the window keeps the computed width whenever
        // the dialog is shown again.
        setupWindow();
    }

    void updateProgress(int progress) {
        mUpdateProgressBar.setProgress(progress);
        // The value is written as given, with no clamping; for example, 42 shows "42%".
        mProgressTextView.setText(progress + "%");
    }

    @OnClick(R.id.tv_retry)
    public void retry() {
        // 用系统浏览器打开下载地址
        try {
            Uri content_url = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
            // NEW_TASK lets the external viewer start as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no activity, nothing opens. Failures such as no app handling the url are caught
            // and printed.
            if (activity != null) activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @OnClick(R.id.tv_close)
    public void close() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_download_dialog);
        ButterKnife.bind(this);
        setupWindow();
    }

    private void setupWindow() {
        try {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The width is three quarters plus one twelfth, which is five sixths of the screen
            // width; for 1080 px that is 810 + 90 = 900.
            params.width = (int)(App.screenWidth * 3.0f / 4.0f + App.screenWidth / 12.0f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // This cast needs update_bg's parent to be a FrameLayout. Any exception here skips
            // setAttributes and the background below.
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) update_bg.getLayoutParams();
            // The banner height keeps a 550:287 ratio to the window width using int division; 900
            // × 287 / 550 = 469.
            p.height = params.width * 287 / 550;
            getWindow().setAttributes(params);
            getWindow().setBackgroundDrawable(new ColorDrawable(App.getResColor(android.R.color.transparent)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDirectly() {
        super.show();
    }

    /**
     * show and dismiss go through RunUtils.postOnUiThread; showDirectly and dismissDirectly are
     * the only calls that reach Dialog itself.
     */
    @Override
    public void show() {
        // Posting to the UI thread lets show and dismiss be called from any thread. The real call
        // then happens later, not immediately.
        RunUtils.postOnUiThread(()->showDirectly());
    }

    private void dismissDirectly() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        RunUtils.postOnUiThread(()->dismissDirectly());
    }
}
