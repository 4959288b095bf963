/*
 * Binder for the debug-list row holder: the constructor finds the required title and sub-info
 * TextViews in the row and stores them in the holder, and unbind nulls both fields and the target
 * reference.
 */
package com.galmetra.adapter.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class DebugListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DebugListAdapter.ViewHolder target;

  public DebugListAdapter$ViewHolder_ViewBinding(DebugListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.subInfo = Utils.findRequiredViewAsType(source, R.id.tv_sub_info, "field 'subInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    DebugListAdapter.ViewHolder target = this.target;
    // A second unbind call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subInfo = null;
  }
}
