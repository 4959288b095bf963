/*
 * Wires a TownPage to the views of its inflated layout and later lets go of them. The constructor
 * looks up each required view in the source hierarchy by its resource id and stores it straight
 * into the matching TownPage field, so those fields must be reachable from this package. unbind
 * drops the target and then clears every one of those fields. The target reference is the only
 * state, and it sets the call order: build once, then unbind at most once.
 */
package com.galmetra.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;
import com.galmetra.widget.FloatGroup1;

public class TownPage_ViewBinding implements Unbinder {

    /**
     * Page whose fields are filled; unbind sets this to null, which is how a repeated unbind is
     * caught.
     */
    private TownPage target;

    /**
     * Each lookup goes through ButterKnife's Utils, which throws an exception naming the field
     * when the id is not found under source. A layout missing any of these views therefore stops
     * binding at that lookup, with the earlier fields already assigned. The typed lookups also
     * cast the found view to the class given, while the plain findRequiredView calls keep the
     * result as a bare View.
     */
    public TownPage_ViewBinding(TownPage target, View source) {
        this.target = target;
        target.root_view = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'root_view'", RelativeLayout.class);
        target.area_frame = Utils.findRequiredViewAsType(source,R.id.area_frame, "field 'area_frame'",
                FrameLayout.class);
        target.float_view = Utils.findRequiredViewAsType(source,R.id.float_view, "field 'float_view'",
                FloatGroup1.class);
        target.user_gold = Utils.findRequiredViewAsType(source,R.id.user_gold, "field 'user_gold'",
                TextView.class);
        target.small_rocket = Utils.findRequiredViewAsType(source,R.id.small_rocket, "field 'small_rocket'",
                TextView.class);
        target.float_chest = Utils.findRequiredViewAsType(source,R.id.float_chest, "field 'float_chest'",
                ImageView.class);
        target.user_avatar = Utils.findRequiredViewAsType(source,R.id.user_avatar, "field 'user_avatar'",
                ImageView.class);
        target.area_frame_bg = Utils.findRequiredViewAsType(source,R.id.area_frame_bg, "field 'area_frame_bg'",
                ImageView.class);
        target.daily_task_label = Utils.findRequiredView(source, R.id.daily_task_label, "field 'daily_task_label'");
        target.shop_layout = Utils.findRequiredView(source, R.id.shop_layout, "field 'shop_layout'");
        target.shop_label = Utils.findRequiredView(source, R.id.shop_label, "field 'shop_label'");
        target.shop = Utils.findRequiredView(source, R.id.shop, "field 'shop'");
        target.daily_task = Utils.findRequiredView(source, R.id.daily_task, "field 'daily_task'");
        target.luck_task = Utils.findRequiredView(source, R.id.luck_task, "field 'luck_task'");
        target.daily_fenhong = Utils.findRequiredView(source, R.id.daily_fenhong, "field 'daily_fenhong'");
        target.sign_make_money = Utils.findRequiredView(source, R.id.sign_make_money, "field 'sign_make_money'");
        // voice_control must be a CheckBox in the layout; any other widget class under that id
        // makes the typed lookup fail.
        target.voice_control = Utils.findRequiredViewAsType(source,R.id.voice_control, "field 'voice_control'",
                CheckBox.class);
        target.shop_item_content = Utils.findRequiredViewAsType(source,R.id.shop_item_content, "field 'shop_item_content'",
                LinearLayout.class);
        target.task_btn = Utils.findRequiredView(source, R.id.task_btn, "field 'task_btn'");
        target.task_reward = Utils.findRequiredViewAsType(source,R.id.task_reward, "field 'task_reward'",
                TextView.class);
        target.shop_item_content_1 = Utils.findRequiredViewAsType(source,R.id.shop_item_content_1, "field 'shop_item_content_1'",
                LinearLayout.class);
        target.task_reward_1 = Utils.findRequiredViewAsType(source,R.id.task_reward_1, "field 'task_reward_1'",
                TextView.class);
        // withdraw_layout and bottom_bar are only required to be some ViewGroup, so the layout may
        // use any container class for them.
        target.withdraw_layout = Utils.findRequiredViewAsType(source,R.id.withdraw_layout, "field 'withdraw_layout'",
                ViewGroup.class);
        target.bottom_bar = Utils.findRequiredViewAsType(source,R.id.bottom_bar, "field 'bottom_bar'",
                ViewGroup.class);
    }

    @Override
    public void unbind() {
        // Copies the target into a local and nulls the field before clearing the views, so a
        // second call finds null and throws IllegalStateException instead of clearing again.
        // Clearing the page's fields drops the page's references to the views while the page
        // object itself can live on.
        TownPage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.root_view = null;
        target.area_frame = null;
        target.float_view = null;
        target.user_gold = null;
        target.small_rocket = null;
        target.float_chest = null;
        target.user_avatar = null;
        target.area_frame_bg = null;
        target.daily_task_label = null;
        target.shop_layout = null;
        target.shop_label = null;
        target.shop = null;
        target.daily_task = null;
        target.luck_task = null;
        target.daily_fenhong = null;
        target.sign_make_money = null;
        target.voice_control = null;
        target.shop_item_content = null;
        target.task_btn = null;
        target.task_reward = null;
        target.shop_item_content_1 = null;
        target.task_reward_1 = null;
        target.withdraw_layout = null;
        target.bottom_bar = null;
    }
}
