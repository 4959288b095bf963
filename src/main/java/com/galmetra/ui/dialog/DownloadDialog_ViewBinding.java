/*
 * Connects DownloadDialog's progress bar, progress text and background image to views under a root
 * view. It routes clicks on tv_retry and tv_close to retry and close through debouncing listeners,
 * and unbind undoes all of it once.
 */
package com.galmetra.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class DownloadDialog_ViewBinding implements Unbinder {
  private DownloadDialog target;

  private View retryView;

  private View closeView;

  public DownloadDialog_ViewBinding(DownloadDialog target) {
    // The decor view only contains these views after setContentView, which DownloadDialog.onCreate
    // calls before binding.
    this(target, target.getWindow().getDecorView());
  }

  public DownloadDialog_ViewBinding(final DownloadDialog target, View source) {
    this.target = target;

    View view;
    target.mUpdateProgressBar = Utils.findRequiredViewAsType(source, R.id.update_progress, "field 'mUpdateProgressBar'", ProgressBar.class);
    target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mProgressTextView'", TextView.class);
    target.update_bg = Utils.findRequiredViewAsType(source, R.id.update_bg, "field 'update_bg'", ImageView.class);
    // The retry and close views back methods only, so no dialog field is set; the view is kept
    // here just so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_retry, "method 'retry'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retry();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    DownloadDialog target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUpdateProgressBar = null;
    target.mProgressTextView = null;
    target.update_bg = null;

    retryView.setOnClickListener(null);
    retryView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
