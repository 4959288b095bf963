/*
 * ButterKnife binding for SettingFragment. The constructor finds each view the fragment declares,
 * fills its eight fields and gives the seven clickable ids a debouncing click listener that
 * forwards to onViewClicked. The clickable views are also kept in private fields so unbind can
 * detach their listeners. Every lookup is required, so a layout missing any of these ids fails
 * when binding instead of later. unbind nulls the fields, removes the listeners and can run only
 * once.
 */
package com.galmetra.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private SettingFragment target;

  /**
   * Each of these view fields is kept only so unbind can remove the click listener from that view.
   */
  private View itemCustomerServiceView;

  private View itemCustomerRulesView;

  private View bindUidView;

  private View tvLogoutView;

  private View checkVersionView;

  private View aboutUsView;

  private View uidCopyView;

  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.imgUserAvatar = Utils.findRequiredViewAsType(source, R.id.img_user_avatar, "field 'imgUserAvatar'", ImageView.class);
    // Reused for each clickable lookup before the view is stored in its own field.
    View view;
    view = Utils.findRequiredView(source, R.id.item_customer_service, "field 'itemCustomerService' and method 'onViewClicked'");
    // Checks that the found view is a FrameLayout. The description string is used in the error if
    // it is not.
    target.itemCustomerService = Utils.castView(view, R.id.item_customer_service, "field 'itemCustomerService'", FrameLayout.class);
    itemCustomerServiceView = view;
    // Quick repeated taps are dropped, so one tap does not, for example, open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_customer_rules, "field 'itemCustomerRules' and method 'onViewClicked'");
    target.itemCustomerRules = Utils.castView(view, R.id.item_customer_rules, "field 'itemCustomerRules'", FrameLayout.class);
    itemCustomerRulesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_uid, "field 'bind_uid' and method 'onViewClicked'");
    target.bind_uid = Utils.castView(view, R.id.bind_uid, "field 'bind_uid'", FrameLayout.class);
    bindUidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.app_version = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'app_version'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onViewClicked'");
    target.tvLogout = Utils.castView(view, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    tvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.txtUserNickName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'txtUserNickName'", TextView.class);
    target.txtUserId = Utils.findRequiredViewAsType(source, R.id.user_uid, "field 'txtUserId'", TextView.class);
    // This id has no matching field, so only the click listener is attached and the error text
    // mentions only the method.
    view = Utils.findRequiredView(source, R.id.check_version, "method 'onViewClicked'");
    checkVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_about_us, "method 'onViewClicked'");
    aboutUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.uid_copy, "method 'onViewClicked'");
    uidCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgUserAvatar = null;
    target.itemCustomerService = null;
    target.itemCustomerRules = null;
    target.bind_uid = null;
    target.app_version = null;
    target.tvLogout = null;
    target.txtUserNickName = null;
    target.txtUserId = null;

    // Removing the listeners drops the anonymous listeners that hold the fragment, so the views no
    // longer refer to it.
    itemCustomerServiceView.setOnClickListener(null);
    itemCustomerServiceView = null;
    itemCustomerRulesView.setOnClickListener(null);
    itemCustomerRulesView = null;
    bindUidView.setOnClickListener(null);
    bindUidView = null;
    tvLogoutView.setOnClickListener(null);
    tvLogoutView = null;
    checkVersionView.setOnClickListener(null);
    checkVersionView = null;
    aboutUsView.setOnClickListener(null);
    aboutUsView = null;
    uidCopyView.setOnClickListener(null);
    uidCopyView = null;
  }
}
