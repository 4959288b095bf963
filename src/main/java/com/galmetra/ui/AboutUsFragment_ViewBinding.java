/*
 * Connects AboutUsFragment's eight view fields to the inflated layout: the constructor looks up
 * each id in the source view and assigns it to the matching field, and unbind sets them all back
 * to null. A binding can be unbound only once; a second call throws.
 */
package com.galmetra.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class AboutUsFragment_ViewBinding implements Unbinder {
  private AboutUsFragment target;

  public AboutUsFragment_ViewBinding(AboutUsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // quoted field name appears in that error message.
    target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", LinearLayout.class);
    target.settingChannel = Utils.findRequiredViewAsType(source, R.id.setting_channel, "field 'settingChannel'", TextView.class);
    target.abountApp1 = Utils.findRequiredViewAsType(source, R.id.abount_app_1, "field 'abountApp1'", TextView.class);
    target.abountApp2 = Utils.findRequiredViewAsType(source, R.id.abount_app_2, "field 'abountApp2'", TextView.class);
    target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_bottom, "field 'layoutBottom'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AboutUsFragment target = this.target;
    // Clearing target before nulling the fields makes a repeated unbind fail at once with
    // IllegalStateException instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the fragment's references to the old view hierarchy once its
    // view is destroyed.
    target.tvAppName = null;
    target.tvAppVersion = null;
    target.layoutContent = null;
    target.settingChannel = null;
    target.abountApp1 = null;
    target.abountApp2 = null;
    target.tvAgreement = null;
    target.layoutBottom = null;
  }
}
