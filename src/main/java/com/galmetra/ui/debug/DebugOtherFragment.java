/*
 * Builds a debug page of text fields, buttons and a checkbox, each wired to one action in
 * onViewCreated. The mock uid and mock channel values are stored through SP2Util, and applying
 * either one calls ActivityManager.finishAllActivities, relaunches SplashActivity and kills the
 * process. Two URL fields open their text through different MoreActivity launchers, one view
 * clears the signed-in user, and the checkbox mirrors PreferencesUtils key 129. A watcher on each
 * field toggles its delete icon according to whether the field holds text, and the icon empties
 * the field.
 */
package com.galmetra.ui.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.galmetra.ActivityManager;
import com.galmetra.App;
import com.galmetra.activity.MoreActivity;
import com.galmetra.activity.SplashActivity;
import com.galmetra.control.BusProvider;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.listener.LoginHelper;
import com.galmetra.listener.SimpleTextWatcher;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.ui.TitleBarFragment;
import com.galmetra.utils.CompatUtils;
import com.galmetra.utils.PackageUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;

import java.io.IOException;

public class DebugOtherFragment extends TitleBarFragment {
    @Override
    public View createContentView(Context context, LayoutInflater globalInflater, ViewGroup container, Bundle savedInstanceState) {
        return globalInflater.inflate(R.layout.fragment_debug_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText mockUidEdit = view.findViewById(R.id.et_mock_uid);
        ImageView deleteBtn = view.findViewById(R.id.iv_delete);
        Button button = view.findViewById(R.id.mock_uid_button);
        String uid = SP2Util.getString("mock_uid");
        // Prefill happens before the watcher is attached, so the delete icon is shown here
        // explicitly; with no stored uid the icon keeps its layout visibility.
        if (!TextUtils.isEmpty(uid)) {
            mockUidEdit.setText(uid);
            CompatUtils.setVisible(deleteBtn, true);
        }
        // Keeps the delete icon visible exactly while the field holds text, so clearing the field
        // through the icon also hides it.
        mockUidEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CompatUtils.setVisible(deleteBtn, !TextUtils.isEmpty(s));
            }
        });
        deleteBtn.setOnClickListener(v -> clearUid(mockUidEdit, v));
        button.setOnClickListener(v -> applyMockUid(mockUidEdit, v));

        Button channelButton = view.findViewById(R.id.mock_channel_button);
        EditText mockChannelEditText = view.findViewById(R.id.et_mock_channel);
        ImageView channelDeleteBtn = view.findViewById(R.id.iv_channel_delete);
        String channel = SP2Util.getString("mock_channel");
        // Same prefill rule as the uid field: the icon is made visible here only when a stored
        // channel exists.
        if (!TextUtils.isEmpty(channel)) {
            mockChannelEditText.setText(channel);
            CompatUtils.setVisible(channelDeleteBtn, true);
        }
        mockChannelEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CompatUtils.setVisible(channelDeleteBtn, !TextUtils.isEmpty(s));
            }
        });

        channelDeleteBtn.setOnClickListener(v -> clearChannel(mockChannelEditText, v));
        channelButton.setOnClickListener(v -> applyMockChannel(mockChannelEditText, v));

        Button openButton = view.findViewById(R.id.open_url_1);
        EditText urlEdit = view.findViewById(R.id.et_url_1);
        ImageView deleteUrl = view.findViewById(R.id.iv_delete_1);
        // The URL fields are not prefilled, so their delete icons start with the layout's
        // visibility until text is typed.
        urlEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CompatUtils.setVisible(deleteUrl, !TextUtils.isEmpty(s));
            }
        });
        deleteUrl.setOnClickListener(v -> clearUrl1(urlEdit, v));
        openButton.setOnClickListener(v -> openUrl1(urlEdit, v));

        Button secondOpen = view.findViewById(R.id.open_url_2);
        EditText secondEditText = view.findViewById(R.id.et_url_2);
        ImageView deleteSecondEdit = view.findViewById(R.id.iv_delete_2);
        secondEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CompatUtils.setVisible(deleteSecondEdit, !TextUtils.isEmpty(s));
            }
        });
        deleteSecondEdit.setOnClickListener(v -> clearUrl2(secondEditText, v));
        secondOpen.setOnClickListener(v -> openUrl2(secondEditText, v));

        View clearUserView = view.findViewById(R.id.tv_clear_user);
        clearUserView.setOnClickListener(v -> clearUser(v));

        CheckBox checkBox = view.findViewById(R.id.logout_checkView);
        // The checkbox is set from key 129 before its listener is attached, so the initial value
        // is not written back.
        checkBox.setChecked(PreferencesUtils.getBoolean(129));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onLogoutCheckChanged(buttonView, isChecked));
    }

    private static void clearUid(EditText edit, View v) {
        // setText(null) empties the field, and the watcher from onViewCreated then hides the
        // delete icon.
        edit.setText(null);
    }

    /**
     * The field text is saved unchecked, so an empty field stores an empty value, which
     * onViewCreated treats as no stored uid.
     */
    private void applyMockUid(EditText edit, View v) {
        SP2Util.putString("mock_uid", edit.getText().toString());
        // After finishAllActivities, SplashActivity is started with FLAG_ACTIVITY_NEW_TASK and the
        // process is killed, so the app comes back from the splash screen in a new process instead
        // of resuming.
        ActivityManager.getInstance().finishAllActivities();
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static void clearChannel(EditText edit, View v) {
        edit.setText(null);
    }

    /**
     * Works the same way as applyMockUid, but saves the channel field under mock_channel.
     */
    private void applyMockChannel(EditText edit, View v) {
        SP2Util.putString("mock_channel", edit.getText().toString());
        ActivityManager.getInstance().finishAllActivities();
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static void clearUrl1(EditText edit, View v) {
        edit.setText(null);
    }

    private void openUrl1(EditText edit, View view) {
        String url = edit.getText().toString();
        // Opens the text as given, without validation, in the web view with an empty title;
        // openUrl2 uses MoreActivity.startUrl instead.
        MoreActivity.startWebViewWithTitle(getActivity(), "", url);
    }

    private static void clearUrl2(EditText edit, View v) {
        edit.setText(null);
    }

    private void openUrl2(EditText edit, View view) {
        String url = edit.getText().toString();
        MoreActivity.startUrl(getActivity(), url);
    }

    private static void clearUser(View view) {
        // Clears the user held by App and LoginHelper, then posts RefreshUserInfoEvent on the bus
        // so subscribers are notified, and confirms with a toast.
        App.clearUser();
        LoginHelper.clearUserData();
        BusProvider.post(new RefreshUserInfoEvent());
        ToastUtils.postToast("清除成功");
    }

    private static void onLogoutCheckChanged(CompoundButton buttonView, boolean isChecked) {
        PreferencesUtils.putBoolean(129, isChecked);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title comes from the R.string.debug_info resource; the "title" argument that
        // DebugListFragment passes is not read here.
        setTitle(R.string.debug_info);
    }

    /**
     * 通过 pm clear 命令清除应用数据
     */
    private void clearPackageData() {
        String pkg = PackageUtils.getAppPackageName();
        String cmdCache = "pm clear " + pkg;
        String cmdData = "pm clear " + pkg + " HERE";
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(cmdCache);
            runtime.exec(cmdData);
        } catch (IOException ignored) {
        }
    }
}
