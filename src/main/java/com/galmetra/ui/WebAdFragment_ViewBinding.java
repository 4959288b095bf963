/*
 * Fills WebAdFragment's @BindView fields from its inflated layout and clears them again. The
 * constructor looks up each view by id in source and assigns it to the fragment's field, stopping
 * with an exception at the first id that is missing or of the wrong class. unbind nulls the target
 * and every field. Each field here matches one @BindView annotation on the fragment by name and
 * id, so the two lists must change together.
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
import com.galmetra.widget.DivideRelativeLayout;
import com.galmetra.widget.FrameView;

public class WebAdFragment_ViewBinding implements Unbinder {

    private WebAdFragment target;

    public WebAdFragment_ViewBinding(WebAdFragment target, View source) {
        this.target = target;
        // The back control is a TextView in this layout, so a view of another class under iv_back
        // would fail the typed lookup.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", TextView.class);
        target.tvClose = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tvClose'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.newTitle = Utils.findRequiredViewAsType(source, R.id.new_title, "field 'newTitle'", DivideRelativeLayout.class);
        target.nonVideoLayout = Utils.findRequiredViewAsType(source, R.id.nonVideoLayout, "field 'nonVideoLayout'", ViewGroup.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'mProgressBar'", ProgressBar.class);
        target.mFrameView = Utils.findRequiredViewAsType(source, R.id.fv_frame, "field 'mFrameView'", FrameView.class);
        target.more = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'more'", ImageView.class);
        target.ad_record_hint_layout = Utils.findRequiredViewAsType(source, R.id.ad_record_hint_layout, "field 'ad_record_hint_layout'", DivideRelativeLayout.class);
        target.task_progress = Utils.findRequiredViewAsType(source, R.id.task_progress, "field 'task_progress'", ProgressBar.class);
        target.ad_record_hint_text = Utils.findRequiredViewAsType(source, R.id.ad_record_hint_text, "field 'ad_record_hint_text'", TextView.class);
        target.ad_record_time_text = Utils.findRequiredViewAsType(source, R.id.ad_record_time_text, "field 'ad_record_time_text'", TextView.class);
        // The field name and id differ: ad_record_progress_text is bound to
        // ad_record_progress_text_1, matching the annotation on the fragment.
        target.ad_record_progress_text = Utils.findRequiredViewAsType(source, R.id.ad_record_progress_text_1, "field 'ad_record_progress_text'", TextView.class);
        // Kept as a plain View with no cast, as the fragment declares it; fake_status_bar below is
        // handled the same way.
        target.whole_website_mode_hint_layout = Utils.findRequiredView(source, R.id.whole_website_mode_hint_layout, "field 'whole_website_mode_hint_layout'");
        target.whole_website_mode_text = Utils.findRequiredViewAsType(source, R.id.whole_website_mode_text, "field 'whole_website_mode_text'", TextView.class);
        target.fake_status_bar = Utils.findRequiredView(source, R.id.fake_status_bar, "field 'fake_status_bar'");
    }

    @Override
    public void unbind() {
        // Nulling the target before the fields makes any second call throw instead of clearing
        // twice.
        WebAdFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ivBack = null;
        target.tvClose = null;
        target.tvTitle = null;
        target.newTitle = null;
        target.nonVideoLayout = null;
        target.mProgressBar = null;
        target.mFrameView = null;
        target.more = null;
        target.ad_record_hint_layout = null;
        target.task_progress = null;
        target.ad_record_hint_text = null;
        target.ad_record_time_text = null;
        target.ad_record_progress_text = null;
        target.whole_website_mode_hint_layout = null;
        target.whole_website_mode_text = null;
        target.fake_status_bar = null;
    }

}
