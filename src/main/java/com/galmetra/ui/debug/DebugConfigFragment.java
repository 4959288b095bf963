/*
 * Debug screen for choosing which server address the app uses: the release default, a fixed test
 * address, or one typed into the editor. Each choice writes preferences, logs the user out, resets
 * ServerUtils and ends the process with System.exit(0). The title arrives as the "title" argument
 * and is set in onActivityCreated.
 */
package com.galmetra.ui.debug;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmetra.control.anim.AnimationUtils;
import com.galmetra.listener.LoginHelper;
import com.galmetra.network.NetUtils;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.ui.TitleBarFragment;
import com.galmetra.utils.ClipboardUtil;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.ServerUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;

public class DebugConfigFragment extends TitleBarFragment {

    /**
     * Stays null when there are no arguments.
     */
    private String title;
    @BindView(R.id.tv_old_url)
    TextView mDefaultUrl;
    @BindView(R.id.tv_current_url)
    TextView tv_current_url;
    @BindView(R.id.et_server_url)
    EditText mEidtor;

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
        View root = layoutInflater.inflate(R.layout.fragment_debug_config, viewGroup, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(final View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        mDefaultUrl.setText("正式地址： " + "http://prod.server.example");

        // A long press copies the release address to the clipboard and shows a toast; returning
        // true consumes the event.
        mDefaultUrl.setOnLongClickListener((view) -> {
            ClipboardUtil.copyText("http://prod.server.example");
            ToastUtils.postToast("复制成功");
            return true;
        });

        // Read once at view creation from NetUtils.getBaseUrl and not refreshed afterwards.
        tv_current_url.setText("当前地址: " + NetUtils.getBaseUrl());

        root.findViewById(R.id.btn_default).setOnClickListener((v) -> useDefaultServer(v));

        root.findViewById(R.id.btn_debug_url).setOnClickListener((v) -> useTestServer(v));

        root.findViewById(R.id.btn_use).setOnClickListener((v) -> useCustomServer(v));
    }

    /**
     * Removes key 71, the key the test and custom choices write, then stores false under key 55
     * and the release address under key 48.
     */
    private void useDefaultServer(View view) {
        PreferencesUtils.remove(71);

        PreferencesUtils.putBoolean(55, false);
        PreferencesUtils.putString(48, "http://prod.server.example");
        SP2Util.clearKey("app_bottom_tab");
        LoginHelper.logout(getActivity());
        SP2Util.clearKey("uid");
        ServerUtils.reset(true, null);
        // System.exit ends the process at once, so every write and reset must come before it.
        System.exit(0);
    }

    /**
     * Stores the test address under key 71 and true under key 55; key 48 is left untouched here.
     */
    private void useTestServer(View view) {
        PreferencesUtils.putString(71, "http://test.server.example");

        PreferencesUtils.putBoolean(55, Boolean.TRUE);

        LoginHelper.logout(getActivity());
        SP2Util.clearKey("uid");
        SP2Util.clearKey("app_bottom_tab");
        ServerUtils.reset(true, null);
        System.exit(0);

    }

    private void useCustomServer(View view) {
        Editable text = mEidtor.getText();
        // Empty input only shakes the field and changes nothing.
        if (TextUtils.isEmpty(text)) {
            AnimationUtils.shakeView(getContext(), mEidtor);
        } else {
            // Any non-empty text is stored unchanged; key 55 and the SP2Util keys are not touched
            // on this path.
            PreferencesUtils.putString(71, text.toString());
            LoginHelper.logout(getActivity());
            // Both reset overloads run here, the no-argument one first.
            ServerUtils.reset();
            ServerUtils.reset(true, null);
            System.exit(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(title);
    }
}
