/*
 * Debug screen listing app and device details: package name, channel, version name and code, OS
 * API level, model, brand, IMEI, Android ID and a stored value labelled uuid. The title comes from
 * the "title" argument read in onCreate and is applied in onViewCreated, after ButterKnife has
 * bound the views. Each value is formatted into its string resource through
 * App.getStringFormatted.
 */
package com.galmetra.ui.debug;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.galmetra.App;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.ui.TitleBarFragment;
import com.galmetra.utils.DeviceUtils;
import com.galmetra.utils.PackageUtils;
import com.galmetra.warmtown.R;

public class DebugAppInfoFragment extends TitleBarFragment {
    /**
     * Stays null when there are no arguments or no "title" key.
     */
    String title;
    @BindView(R.id.tv_channel)
    TextView channel;
    @BindView(R.id.tv_version)
    TextView version;
    @BindView(R.id.tv_version_code)
    TextView versionCode;
    @BindView(R.id.tv_os_api)
    TextView osApi;
    @BindView(R.id.tv_device_model)
    TextView deviceModel;
    @BindView(R.id.tv_device_brand)
    TextView deviceBrand;
    @BindView(R.id.tv_imei)
    TextView imei;
    @BindView(R.id.tv_android_id)
    TextView androidId;
    @BindView(R.id.tv_uuid)
    TextView uuid;
    @BindView(R.id.tv_application_id)
    TextView tv_application_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
        }
    }

    @Override
    public View createContentView(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.fragment_debug_app_info, viewGroup, false);
        // Binding here makes the fields usable by the time onViewCreated runs.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        setTitle(title);
        // The package name is a fixed literal and is not read from the running app.
        tv_application_id.setText("包名：com.galmetra.warmtown");
        channel.setText(App.getStringFormatted(R.string.channel_value, App.getChannel()));
        version.setText(App.getStringFormatted(R.string.app_version_value, PackageUtils.getAppVersion()));
        versionCode.setText(App.getStringFormatted(R.string.app_code_value, PackageUtils.getVersionCode()));
        osApi.setText(App.getStringFormatted(R.string.os_api_value, Build.VERSION.SDK_INT));
        deviceModel.setText(App.getStringFormatted(R.string.device_model_value, Build.MODEL));
        deviceBrand.setText(App.getStringFormatted(R.string.device_brand_value, Build.BRAND));
        imei.setText(App.getStringFormatted(R.string.imei_value, DeviceUtils.getImei()));
        androidId.setText(App.getStringFormatted(R.string.android_id_value, DeviceUtils.getAndroidId()));
        uuid.setText(App.getStringFormatted(R.string.uuid_value, PreferencesUtils.getString(59)));

        getDeviceIds(getContext());
    }


    /**
     * Returns a two-slot array holding the general device id at index 0 and the MAC at index 1,
     * both from DeviceConfig. A null context leaves both slots null. An exception leaves the
     * remaining slots null, so one thrown while reading the MAC keeps index 0 filled.
     */
    public static String[] getDeviceIds(Context context) {
        String[] deviceIds = new String[2];
        if (context != null) {
            try {
                deviceIds[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceIds[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {
            }
        }
        return deviceIds;
    }
}
