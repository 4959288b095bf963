/*
 * Binds the splash activity's view fields by resource id and clears them again. The one-argument
 * constructor searches from the window's decor view, and the two-argument one looks up each id
 * under source; findRequiredViewAsType fails at once if a view is missing or of the wrong type.
 * unbind may run only once: it nulls every bound field and then its own activity reference, so a
 * second call throws.
 */
package com.galmetra.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundTextView;
import com.galmetra.warmtown.R;

public class SplashAdActivity_ViewBinding implements Unbinder {
    private SplashAdActivity activity;

    public SplashAdActivity_ViewBinding(SplashAdActivity activity) {
        // The decor view is the root of the whole window, so every id in the activity's layout can
        // be found under it.
        this(activity, activity.getWindow().getDecorView());
    }

    public SplashAdActivity_ViewBinding(SplashAdActivity activity, View source) {
        this.activity = activity;

        activity.mAdLayout = Utils.findRequiredViewAsType(source, R.id.rl_ad_layout, "field 'mAdLayout'", RelativeLayout.class);
        activity.mLogo = Utils.findRequiredViewAsType(source, R.id.iv_first_icon, "field 'mLogo'", ImageView.class);
        activity.mSkip = Utils.findRequiredViewAsType(source, R.id.tv_skip_ad, "field 'mSkip'", RoundTextView.class);
        activity.fl_ad_layout = Utils.findRequiredViewAsType(source, R.id.fl_ad_layout, "field 'fl_ad_layout'", ViewGroup.class);
        activity.mProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'mProgress'", ProgressBar.class);
        activity.copyRight = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'copyRight'", TextView.class);
        activity.frame_top_layout = Utils.findRequiredViewAsType(source, R.id.frame_top_layout, "field 'frame_top_layout'", FrameLayout.class);
        activity.rl_bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rl_bottom'", LinearLayout.class);
        // rlTime, ad_lable and root_view are plain View fields, so they use findRequiredView with
        // no type check.
        activity.rlTime = Utils.findRequiredView(source, R.id.rl_time, "field 'rlTime'");
        activity.mAdLayoutGDT = Utils.findRequiredViewAsType(source, R.id.rl_ad_layout_gdt, "field 'mAdLayoutGDT'", FrameLayout.class);
        activity.splash_container = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'splash_container'", FrameLayout.class);
        activity.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        activity.ivFly = Utils.findRequiredViewAsType(source, R.id.iv_xuefei, "field 'ivFly'", ImageView.class);
        activity.ad_lable = Utils.findRequiredView(source, R.id.ad_lable, "field 'ad_lable'");
        activity.root_view = Utils.findRequiredView(source, R.id.root_view, "field 'root_view'");

    }

    @Override
    public void unbind() {
        SplashAdActivity activity = this.activity;
        // A null reference means unbind has already run.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        activity.mAdLayout = null;
        activity.mLogo = null;
        activity.mSkip = null;
        activity.fl_ad_layout = null;
        activity.mProgress = null;
        activity.copyRight = null;
        activity.frame_top_layout = null;
        activity.rl_bottom = null;
        activity.rlTime = null;
        activity.mAdLayoutGDT = null;
        activity.splash_container = null;
        activity.tvTime = null;
        activity.ivFly = null;
        activity.ad_lable = null;
        activity.root_view = null;

        // Clearing the reference last is what makes the guard above fire on a repeated call.
        this.activity = null;
    }
}
