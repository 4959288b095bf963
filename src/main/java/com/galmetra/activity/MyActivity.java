/*
 * Base activity that registers each instance with ActivityManager in onCreate, removes it in
 * onDestroy, and applies the shared immersive bar style. Subclasses add their RxJava subscriptions
 * to disposables, which are all disposed in onDestroy. They also share one field for the loading
 * dialog, and pause and resume are reported through UMUtils.
 */
package com.galmetra.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.galmetra.ActivityManager;
import com.galmetra.UMUtils;
import com.galmetra.ui.dialog.CustomDialog;
import com.galmetra.warmtown.R;

import io.reactivex.disposables.CompositeDisposable;

public class MyActivity extends FragmentActivity {
    protected CompositeDisposable disposables = new CompositeDisposable();
    protected Context context;

    private Dialog loadingDialog;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityManager.getInstance().addActivity(this);

        System.currentTimeMillis();
        // This runs before any subclass calls setContentView; MoreAdActivity calls it again after
        // setting its own layout.
        initImmersionBar();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }


    /**
     * Gives a black status bar with light text, hides the navigation bar, and fits the content
     * inside the system windows.
     */
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.black)
                .statusBarDarkFont(false)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    public void showLoadingDialog() {
        try {
            // Any dialog still referenced is dismissed first, so this activity shows at most one
            // loading dialog at a time. Failures are only logged.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = CustomDialog.create(this).showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialogWithMessage(String msg, Boolean isCancelable) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = CustomDialog.create(this).showLoading(msg, isCancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingDialog() {
        try {
            // The reference is kept after dismissing, so a later show call dismisses it again
            // before creating a new one.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public boolean isDestroyedFlag() {
        return destroyed;
    }

    @Override
    protected void onDestroy() {
        // The flag is raised before disposal, so any code that checks isDestroyedFlag treats the
        // activity as gone from this point on.
        destroyed = true;
        disposables.dispose();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMUtils.onResume(this);
    }
}
