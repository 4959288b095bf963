/*
 * Fills WebViewFragment's view fields from its layout and clears them on unbind. Each lookup in
 * the constructor finds a required view by id in source and, where a class is given, casts it to
 * that class. The first missing or mistyped view throws and stops binding. The target field is the
 * only state, and unbind nulls it first, so a repeated call throws.
 */
package com.galmetra.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;
import com.galmetra.widget.FrameView;

public class WebViewFragment_ViewBinding implements Unbinder {

    private WebViewFragment target;

    public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
        this.target = target;
        target.mFrameView = Utils.findRequiredViewAsType(source, R.id.fv_frame, "field 'mFrameView'", FrameView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'mProgressBar'", ProgressBar.class);
        target.nonVideoLayout = Utils.findRequiredViewAsType(source, R.id.nonVideoLayout, "field 'nonVideoLayout'", ViewGroup.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'txtTitle'", TextView.class);
        target.tvClose = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tvClose'", TextView.class);
        // Here iv_back must be an ImageView, unlike the TextView that WebAdFragment expects under
        // the same id.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.right_textView=Utils.findRequiredViewAsType(source, R.id.right_textView, "field 'right_textView'", TextView.class);
        target.iv_more=Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'iv_more'", ImageView.class);
        target.img_guide_item=Utils.findRequiredViewAsType(source, R.id.img_guide_item, "field 'img_guide_item'", ImageView.class);
        // new_title is bound as a plain View, with no cast.
        target.new_title=Utils.findRequiredView(source, R.id.new_title, "field 'new_title'");

    }

    @Override
    public void unbind() {
        // Drops the target first, then clears the ten bound fields.
        WebViewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mFrameView = null;
        target.mProgressBar = null;
        target.nonVideoLayout = null;
        target.txtTitle = null;
        target.tvClose = null;
        target.ivBack = null;
        target.right_textView = null;
        target.iv_more = null;
        target.img_guide_item = null;
        target.new_title = null;
    }
}
