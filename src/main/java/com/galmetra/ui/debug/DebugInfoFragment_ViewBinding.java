/*
 * Binds the four SwitchView fields of DebugInfoFragment from its inflated layout and clears them
 * again on unbind.
 */
package com.galmetra.ui.debug;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;
import com.galmetra.widget.SwitchView;

public class DebugInfoFragment_ViewBinding implements Unbinder {
  private DebugInfoFragment target;

  public DebugInfoFragment_ViewBinding(DebugInfoFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or the view is not a
    // SwitchView, naming the field in the message.
    target.mDebugMode = Utils.findRequiredViewAsType(source, R.id.sv_debug_mode, "field 'mDebugMode'", SwitchView.class);
    target.mCacheMode = Utils.findRequiredViewAsType(source, R.id.sv_cache_mode, "field 'mCacheMode'", SwitchView.class);
    target.mErrorInfo = Utils.findRequiredViewAsType(source, R.id.sv_error_info, "field 'mErrorInfo'", SwitchView.class);
    target.loadAdRole = Utils.findRequiredViewAsType(source, R.id.sv_load_ad_role, "field 'loadAdRole'", SwitchView.class);
  }

  @Override
  public void unbind() {
    DebugInfoFragment target = this.target;
    // Clearing target first makes a second unbind call fail instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDebugMode = null;
    target.mCacheMode = null;
    target.mErrorInfo = null;
    target.loadAdRole = null;
  }
}
