/*
 * Connects AppDownLoadDialog's annotated fields to views found under a root view, and routes
 * clicks on the download and close views to onViewClicked through debouncing listeners. unbind
 * reverses this exactly once, clearing the fields and both listeners.
 */
package com.galmetra.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;
import com.galmetra.widget.DivideRelativeLayout;

public class AppDownLoadDialog_ViewBinding implements Unbinder {
  private AppDownLoadDialog target;

  private View dlDownloadView;

  private View closeView;

  public AppDownLoadDialog_ViewBinding(AppDownLoadDialog target) {
    // The one-argument form searches the window's decor view, so it must run after setContentView,
    // as AppDownLoadDialog.onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  public AppDownLoadDialog_ViewBinding(final AppDownLoadDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or has the wrong type; the quoted
    // description is what the failure message names.
    target.mInstall = Utils.findRequiredViewAsType(source, R.id.tv_install_app, "field 'mInstall'", TextView.class);
    target.rewardCoinText = Utils.findRequiredViewAsType(source, R.id.reward_coin_text, "field 'rewardCoinText'", TextView.class);
    target.downloadRewardCoinText = Utils.findRequiredViewAsType(source, R.id.download_reward_coin_text, "field 'downloadRewardCoinText'", TextView.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.iv_icon_launcher, "field 'mCover'", ImageView.class);
    target.mAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'mAppName'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.tv_app_hint, "field 'mDesc'", TextView.class);
    target.rlUpdateAppInfo = Utils.findRequiredViewAsType(source, R.id.rl_update_app_info, "field 'rlUpdateAppInfo'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    // Because this view backs both a field and the click method, it is fetched untyped first and
    // then cast, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.dl_download, "field 'dlDownload' and method 'onViewClicked'");
    target.dlDownload = Utils.castView(view, R.id.dl_download, "field 'dlDownload'", DivideRelativeLayout.class);
    // The view is kept here so that unbind can detach its listener later.
    dlDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onViewClicked'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    AppDownLoadDialog target = this.target;
    // A second unbind throws, because target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInstall = null;
    target.rewardCoinText = null;
    target.downloadRewardCoinText = null;
    target.mCover = null;
    target.mAppName = null;
    target.mDesc = null;
    target.rlUpdateAppInfo = null;
    target.mProgressBar = null;
    target.dlDownload = null;
    target.close = null;

    // Removing the listeners stops the views from holding the anonymous listener objects, which
    // still reference the dialog.
    dlDownloadView.setOnClickListener(null);
    dlDownloadView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
