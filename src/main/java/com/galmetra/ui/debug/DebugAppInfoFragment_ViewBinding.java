/*
 * Connects DebugAppInfoFragment's ten TextView fields to views found by id in its layout, and
 * clears them on unbind. The constructor needs the fragment's inflated root so every id resolves.
 * unbind nulls the same ten fields and drops the fragment reference, so it can run only once.
 */
package com.galmetra.ui.debug;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmetra.warmtown.R;

public class DebugAppInfoFragment_ViewBinding implements Unbinder {
    private DebugAppInfoFragment target;

    public DebugAppInfoFragment_ViewBinding(DebugAppInfoFragment target, View view) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not a TextView, and the quoted
        // field name appears in that error.
        target.channel = Utils.findRequiredViewAsType(view, R.id.tv_channel, "field 'channel'", TextView.class);
        target.version = Utils.findRequiredViewAsType(view, R.id.tv_version, "field 'version'", TextView.class);
        target.versionCode = Utils.findRequiredViewAsType(view, R.id.tv_version_code, "field 'versionCode'", TextView.class);
        target.osApi = Utils.findRequiredViewAsType(view, R.id.tv_os_api, "field 'osApi'", TextView.class);
        target.deviceModel = Utils.findRequiredViewAsType(view, R.id.tv_device_model, "field 'deviceModel'", TextView.class);
        target.deviceBrand = Utils.findRequiredViewAsType(view, R.id.tv_device_brand, "field 'deviceBrand'", TextView.class);
        target.imei = Utils.findRequiredViewAsType(view, R.id.tv_imei, "field 'imei'", TextView.class);
        target.androidId = Utils.findRequiredViewAsType(view, R.id.tv_android_id, "field 'androidId'", TextView.class);
        target.uuid = Utils.findRequiredViewAsType(view, R.id.tv_uuid, "field 'uuid'", TextView.class);
        target.tv_application_id = Utils.findRequiredViewAsType(view, R.id.tv_application_id, "field 'tv_application_id'", TextView.class);
    }

    @Override
    public void unbind() {
        DebugAppInfoFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment no longer holds references to these views.
        target.channel = null;
        target.version = null;
        target.versionCode = null;
        target.osApi = null;
        target.deviceModel = null;
        target.deviceBrand = null;
        target.imei = null;
        target.androidId = null;
        target.uuid = null;
        target.tv_application_id = null;
    }
}
