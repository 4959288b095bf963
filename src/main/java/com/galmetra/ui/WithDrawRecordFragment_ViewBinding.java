/*
 * Connects WithDrawRecordFragment's three view fields to views found by id in the inflated layout,
 * and clears them on unbind. The constructor does the lookups, and unbind nulls the same fields.
 */
package com.galmetra.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class WithDrawRecordFragment_ViewBinding implements Unbinder {
    private WithDrawRecordFragment target;

    public WithDrawRecordFragment_ViewBinding(WithDrawRecordFragment target, View view) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type, and the quoted
        // field name appears in that error.
        target.recyclerQuestionNew = Utils.findRequiredViewAsType(view, R.id.recycler_question_new, "field 'recyclerQuestionNew'", RecyclerView.class);
        target.layoutNetEmpty = Utils.findRequiredViewAsType(view, R.id.layout_net_empty, "field 'layoutNetEmpty'", LinearLayout.class);
        target.layout_empty = Utils.findRequiredViewAsType(view, R.id.layout_empty, "field 'layout_empty'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        WithDrawRecordFragment target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerQuestionNew = null;
        target.layoutNetEmpty = null;
        target.layout_empty = null;
    }
}
