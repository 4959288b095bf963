/*
 * Connects DebugConfigFragment's two text views and its address editor to views found by id, and
 * clears them on unbind. Lookups throw when an id is missing or the view has another type. unbind
 * can run only once, since it nulls target and throws on a second call.
 */
package com.galmetra.ui.debug;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class DebugConfigFragment_ViewBinding implements Unbinder {
    private DebugConfigFragment target;

    public DebugConfigFragment_ViewBinding(DebugConfigFragment target, View view) {
        this.target = target;

        target.mDefaultUrl = Utils.findRequiredViewAsType(view, R.id.tv_old_url, "field 'mDefaultUrl'", TextView.class);
        target.tv_current_url = Utils.findRequiredViewAsType(view, R.id.tv_current_url, "field 'tv_current_url'", TextView.class);
        target.mEidtor = Utils.findRequiredViewAsType(view, R.id.et_server_url, "field 'mEidtor'", EditText.class);
    }

    @Override
    public void unbind() {
        DebugConfigFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDefaultUrl = null;
        target.tv_current_url = null;
        target.mEidtor = null;
    }
}
