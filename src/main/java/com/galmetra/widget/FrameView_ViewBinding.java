/*
 * Binds ten view fields of a FrameView to child views found by resource id, and clears them again
 * on unbind. The one-argument constructor searches the FrameView itself. The two-argument
 * constructor looks up each id under source, casts the view to the field's widget type and assigns
 * it straight into the target. After binding, unbind may run once: it drops its own reference,
 * then nulls every bound field.
 */
package com.galmetra.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class FrameView_ViewBinding implements Unbinder {
  private FrameView target;

  public FrameView_ViewBinding(FrameView target) {
    this(target, target);
  }

  public FrameView_ViewBinding(FrameView target, View source) {
    this.target = target;

    // Each required lookup throws, with the quoted field description in the message, if the id is
    // missing under source or the view is not of the given class.
    target.mViewContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewContainer'", RelativeLayout.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_container, "field 'mEmptyLayout'", LinearLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.iv_empty_pic, "field 'mEmptyView'", ImageView.class);
    target.mEmptyInfo = Utils.findRequiredViewAsType(source, R.id.tv_empty_info, "field 'mEmptyInfo'", TextView.class);
    target.mEmptySubtitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_subtitle, "field 'mEmptySubtitle'", TextView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_container, "field 'mErrorView'", TextView.class);
    target.mRepeatLayout = Utils.findRequiredViewAsType(source, R.id.repeat_container, "field 'mRepeatLayout'", LinearLayout.class);
    target.mLoadInfo = Utils.findRequiredViewAsType(source, R.id.load_info, "field 'mLoadInfo'", TextView.class);
    target.mRepeatView = Utils.findRequiredViewAsType(source, R.id.iv_repeat_pic, "field 'mRepeatView'", ImageView.class);
    target.mRepeatInfo = Utils.findRequiredViewAsType(source, R.id.tv_try, "field 'mRepeatInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    FrameView target = this.target;
    // A null target means unbind already ran, so a second call fails loudly instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewContainer = null;
    target.mEmptyLayout = null;
    target.mEmptyView = null;
    target.mEmptyInfo = null;
    target.mEmptySubtitle = null;
    target.mErrorView = null;
    target.mRepeatLayout = null;
    target.mLoadInfo = null;
    target.mRepeatView = null;
    target.mRepeatInfo = null;
  }
}
