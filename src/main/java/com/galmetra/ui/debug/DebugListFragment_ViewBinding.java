/*
 * Binds the ListView field of DebugListFragment from its layout and nulls it again on unbind,
 * which may run only once.
 */
package com.galmetra.ui.debug;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class DebugListFragment_ViewBinding implements Unbinder {
  private DebugListFragment target;

  public DebugListFragment_ViewBinding(DebugListFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    DebugListFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
