/*
 * Looks up the views of an AdDialog568 layout by id, stores them in the dialog's fields and routes
 * clicks on the close icon to target.close(). The constructor runs once per dialog, and unbind()
 * later clears every field and detaches the click listener. Calling unbind() a second time throws.
 */
package com.galmetra.ui.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.galmetra.warmtown.R;

public class AdDialog568_ViewBinding implements Unbinder {
  /**
   * Holds the bound dialog until unbind(), which sets it to null; a null value marks the bindings
   * as already cleared.
   */
  private AdDialog568 target;

  /**
   * Kept only so that unbind() can remove the click listener it set on the close icon.
   */
  private View viewIvClose;

  public AdDialog568_ViewBinding(AdDialog568 target) {
    // Searches from the dialog window's decor view, so every id in the dialog's layout can be
    // found; getWindow() must not be null at this point.
    this(target, target.getWindow().getDecorView());
  }

  public AdDialog568_ViewBinding(final AdDialog568 target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has the wrong type; the quoted
    // string only feeds that error message.
    target.rewardScore = Utils.findRequiredViewAsType(source, R.id.reward_score, "field 'rewardScore'", TextView.class);
    target.adTitle = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'adTitle'", TextView.class);
    target.count_down_time = Utils.findRequiredViewAsType(source, R.id.count_down_time, "field 'count_down_time'", TextView.class);
    target.adImage = Utils.findRequiredViewAsType(source, R.id.ad_image, "field 'adImage'", ImageView.class);
    target.adLogo = Utils.findRequiredViewAsType(source, R.id.ad_logo, "field 'adLogo'", TextView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", ViewGroup.class);
    target.action_button_text = Utils.findRequiredViewAsType(source, R.id.action_button_text, "field 'action_button_text'", TextView.class);
    // A single lookup serves both the ivClose field and the close() click handler.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'close'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    // The debouncing listener drops clicks that arrive back to back, so close() is not run twice
    // for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    target.reward_title_bg = Utils.findRequiredViewAsType(source, R.id.reward_title_bg, "field 'reward_title_bg'", ImageView.class);
    target.reward_title_image = Utils.findRequiredViewAsType(source, R.id.reward_title_image, "field 'reward_title_image'", ImageView.class);
    target.layoutPlaceholder = Utils.findRequiredViewAsType(source, R.id.layout_placeholder, "field 'layoutPlaceholder'", ViewGroup.class);
    target.mExpressContainer = Utils.findRequiredViewAsType(source, R.id.ad_template_layout, "field 'mExpressContainer'", ViewGroup.class);
    target.ad_action = Utils.findRequiredView(source, R.id.ad_action, "field 'ad_action'");
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.reward_desc, "field 'tv_tips'", TextView.class);
    target.next_song = Utils.findRequiredViewAsType(source, R.id.next_song, "field 'next_song'", TextView.class);
    target.ad_container = Utils.findRequiredViewAsType(source, R.id.qq_ad_container, "field 'ad_container'", NativeAdContainer.class);
    target.dialog_content = Utils.findRequiredViewAsType(source, R.id.dialog_content, "field 'dialog_content'", ViewGroup.class);
    target.ad_placeholder = Utils.findRequiredViewAsType(source, R.id.ad_placeholder, "field 'ad_placeholder'", ViewGroup.class);
    target.reward_title_layout = Utils.findRequiredViewAsType(source, R.id.reward_title_layout, "field 'reward_title_layout'", ViewGroup.class);
    target.no_ad_btn = Utils.findRequiredView(source, R.id.no_ad_btn, "field 'no_ad_btn'");
  }

  @Override
  public void unbind() {
    AdDialog568 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call hits the check above instead of clearing again.
    this.target = null;

    target.rewardScore = null;
    target.adTitle = null;
    target.count_down_time = null;
    target.adImage = null;
    target.adLogo = null;
    target.actionButton = null;
    target.action_button_text = null;
    target.ivClose = null;
    target.reward_title_bg = null;
    target.reward_title_image = null;
    target.layoutPlaceholder = null;
    target.mExpressContainer = null;
    target.ad_action = null;
    target.tv_tips = null;
    target.next_song = null;
    target.ad_container = null;
    target.dialog_content = null;
    target.ad_placeholder = null;
    target.reward_title_layout = null;
    target.no_ad_btn = null;

    // Removing the listener drops the anonymous class's reference to the dialog, so the close view
    // no longer keeps it reachable.
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
