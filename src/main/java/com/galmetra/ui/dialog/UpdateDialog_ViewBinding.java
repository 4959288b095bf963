/*
 * Connects UpdateDialog's annotated fields and click handlers to the views of its layout, and
 * undoes this in unbind. Each lookup throws if the id is missing or has the wrong type. The close
 * and download views get debounced listeners that call close and download on the dialog.
 */
package com.galmetra.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class UpdateDialog_ViewBinding implements Unbinder {
  private UpdateDialog target;

  /**
   * Kept here so unbind can remove the listener after the target's fields have been cleared.
   */
  private View closeView;

  private View downloadView;

  public UpdateDialog_ViewBinding(UpdateDialog target) {
    // Searches the window's decor view, so the dialog's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateDialog_ViewBinding(final UpdateDialog target, View source) {
    this.target = target;

    View view;
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTextView'", TextView.class);
    target.mUpdateContentTextView = Utils.findRequiredViewAsType(source, R.id.tv_update_content, "field 'mUpdateContentTextView'", TextView.class);
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_close, "field 'mTextViewClose' and method 'close'");
    target.mTextViewClose = Utils.castView(view, R.id.tv_close, "field 'mTextViewClose'", TextView.class);
    closeView = view;
    // The debouncing listener ignores rapid repeat clicks, so a fast double tap does not call the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    target.mTextViewAppSize = Utils.findRequiredViewAsType(source, R.id.tv_app_size, "field 'mTextViewAppSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_download, "field 'mDownloadTextView' and method 'download'");
    target.mDownloadTextView = Utils.castView(view, R.id.tv_download, "field 'mDownloadTextView'", TextView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.download();
      }
    });
    target.update_bg = Utils.findRequiredViewAsType(source, R.id.update_bg, "field 'update_bg'", ImageView.class);
  }

  @Override
  public void unbind() {
    UpdateDialog target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
    target.mUpdateContentTextView = null;
    target.mVersionTextView = null;
    target.mTextViewClose = null;
    target.mTextViewAppSize = null;
    target.mDownloadTextView = null;
    target.update_bg = null;

    // Listeners are removed from the stored views so those views no longer reference the dialog.
    closeView.setOnClickListener(null);
    closeView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
  }
}
