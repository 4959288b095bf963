/*
 * Shows four SwitchView toggles for debug settings and keeps each one in sync with a
 * PreferencesUtils boolean under keys 55, 65, 78 and 148. onCreate reads the page title from the
 * arguments, and createContentView inflates the layout and binds the switches. onViewCreated then
 * loads the stored values into the switches before wiring the click and change listeners. Tapping
 * a row or a switch only flips it; the static change handlers are what persist the new state, and
 * the debug switch also passes its state to App.setDebugMode.
 */
package com.galmetra.ui.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmetra.App;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.ui.TitleBarFragment;
import com.galmetra.warmtown.R;
import com.galmetra.widget.SwitchView;

public class DebugInfoFragment extends TitleBarFragment {
    @BindView(R.id.sv_debug_mode)
    SwitchView mDebugMode;
    @BindView(R.id.sv_cache_mode)
    SwitchView mCacheMode;
    @BindView(R.id.sv_error_info)
    SwitchView mErrorInfo;
    @BindView(R.id.sv_load_ad_role)
    SwitchView loadAdRole;

    /**
     * Read from the "title" argument that DebugListFragment puts in its bundle; stays null when no
     * arguments were set.
     */
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
        }
    }

    @Override
    public View createContentView(Context context, LayoutInflater globalInflater, ViewGroup container, Bundle savedInstanceState) {
        View root = globalInflater.inflate(R.layout.fragment_debug_info, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(title);

        // The surrounding rows forward their clicks to the matching switch, so the whole row acts
        // as the toggle; the ad-role switch has no row and toggles on its own click.
        view.findViewById(R.id.dl_debug).setOnClickListener(this::toggleDebugMode);
        view.findViewById(R.id.dl_cache).setOnClickListener(this::toggleCacheMode);
        view.findViewById(R.id.dl_error_url).setOnClickListener(this::toggleErrorInfo);
        loadAdRole.setOnClickListener(this::toggleLoadAdRole);

        boolean debug = PreferencesUtils.getBoolean(55);
        mDebugMode.animateChecked(debug, false);

        // Key 65 is shown inverted: onCacheModeChanged writes the negation of the switch, so
        // turning this switch on stores false.
        boolean cache = PreferencesUtils.getInvertedBoolean(65);
        mCacheMode.animateChecked(cache, false);

        boolean errorInfo = PreferencesUtils.getBoolean(78);
        mErrorInfo.animateChecked(errorInfo, false);

        boolean isLoadAdRole = PreferencesUtils.getBoolean(148);
        loadAdRole.animateChecked(isLoadAdRole, false);

        // Listeners are attached only after all initial states are applied, so loading the stored
        // values cannot write them back or call App.setDebugMode.
        mDebugMode.setOnCheckedChangeListener((switchView, checked) -> onDebugModeChanged(switchView, checked));
        mCacheMode.setOnCheckedChangeListener((switchView, checked) -> onCacheModeChanged(switchView, checked));
        mErrorInfo.setOnCheckedChangeListener((switchView, checked) -> onErrorInfoChanged(switchView, checked));
        loadAdRole.setOnCheckedChangeListener((switchView, checked) -> onLoadAdRoleChanged(switchView, checked));
    }

    private void toggleDebugMode(View view) {
        mDebugMode.toggle();
    }

    private void toggleCacheMode(View view) {
        mCacheMode.toggle();
    }

    private void toggleErrorInfo(View view) {
        mErrorInfo.toggle();
    }

    private void toggleLoadAdRole(View view) {
        loadAdRole.toggle();
    }

    private static void onDebugModeChanged(SwitchView view, boolean checked) {
        PreferencesUtils.putBoolean(55, checked);
        App.setDebugMode(checked);
    }

    private static void onCacheModeChanged(SwitchView view, boolean checked) {
        PreferencesUtils.putBoolean(65, !checked);
    }

    private static void onErrorInfoChanged(SwitchView view, boolean checked) {
        PreferencesUtils.putBoolean(78, checked);
    }

    private static void onLoadAdRoleChanged(SwitchView view, boolean checked) {
        PreferencesUtils.putBoolean(148, checked);
    }
}
