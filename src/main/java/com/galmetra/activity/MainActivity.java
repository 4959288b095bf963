/*
 * Home screen: onCreate styles the system bars, registers on the event bus, caches the real screen
 * size, clears the fragment back stack, adds MainFragment with the launch extras, then runs
 * setupMain. setupMain starts Umeng, registers a connectivity receiver, builds the back-press
 * guard and writes preference values. Back presses go to that guard, which finishes all activities
 * once its count is reached. onDestroy updates two preference values, unregisters the receiver and
 * bus, finishes all activities and releases ad resources.
 */
package com.galmetra.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentManager;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.squareup.otto.Subscribe;
import com.galmetra.ActivityManager;
import com.galmetra.App;
import com.galmetra.UMUtils;
import com.galmetra.control.BusProvider;
import com.galmetra.control.receive.NetStatusReceiver;
import com.galmetra.event.LoginEvent;
import com.galmetra.event.NetEvent;
import com.galmetra.helper.AdHelper;
import com.galmetra.helper.RewardVideoAdManager;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.ui.MainFragment;
import com.galmetra.utils.FragmentUtils;
import com.galmetra.utils.NClick;
import com.galmetra.utils.OAIDHelper;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.utils.UmengManager;
import com.galmetra.warmtown.R;

public class MainActivity extends MyActivity {
    // 返回监听
    private NClick<Void> exitClickGuard;
    private MainFragment mainFragment;
    private NetStatusReceiver netStatusReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMUtils.onEvent("home");
        setContentView(R.layout.activity_main);
        // 只针对于Activity
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.black)
                    .statusBarDarkFont(false)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .init();

        BusProvider.register(this);
        cacheScreenSize();

        RunUtils.runOnUiThread(this::clearBackStack);
        // The intent's extras become MainFragment's arguments.
        mainFragment = MainFragment.newInstance(getIntent().getExtras());
        FragmentUtils.addFragment(this, mainFragment);
        setupMain();
        OAIDHelper.getDeviceIds(new OAIDHelper.OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {

            }
        });
    }

    /**
     * 清除已有栈底的Fragment
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Left empty; bar styling for this screen comes from the ImmersionBar chain in onCreate.
     */
    @Override
    public void initImmersionBar() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it; onCreate does not run again, so
        // MainFragment is not rebuilt here.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * 初始化进来
     */
    private void setupMain() {
        // 初始化Umeng
        UmengManager.getInstance().init();

        netStatusReceiver = new NetStatusReceiver();
        registerReceiverWithActions(netStatusReceiver, ConnectivityManager.CONNECTIVITY_ACTION);

        // Each back press calls click(); when the guard is reached exitApp finishes all
        // activities, otherwise the click_exit string is shown as a toast.
        exitClickGuard = new NClick<Void>(2, 2000L) {
            @Override
            protected void onReached(Void... args) {
                exitApp();
            }

            @Override
            public void onNotReached() {
                ToastUtils.showStringRes(R.string.click_exit);
            }
        };

        App.setSettingFlag(true);

        PreferencesUtils.putLong(57, System.currentTimeMillis());

        refreshState();
    }

    /**
     * 退出app
     */
    private void exitApp() {
        ActivityManager.getInstance().finishAllActivities();
    }

    /**
     * 收到登录事件
     *
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {

        refreshState();

        if (event != null) {
            event.getBean();
        }
    }

    @Override
    public void onBackPressed() {
        // exitClickGuard is created in setupMain, which onCreate calls, so it exists before any
        // back press.
        exitClickGuard.click();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // Adds one to the int stored under key 132, reading 0 when absent, so the first destroy
        // stores 1.
        PreferencesUtils.putInt(132, PreferencesUtils.getInt(132, 0) + 1);
        // Null receivers are skipped by unregisterReceivers.
        unregisterReceivers(netStatusReceiver);

        PreferencesUtils.putLong(8, System.currentTimeMillis());
        // Closing the home screen also finishes the other activities tracked by ActivityManager.
        ActivityManager.getInstance().finishAllActivities();
        AdHelper.release();
        BusProvider.unregister(this);
        RewardVideoAdManager.getInstance().release();
        super.onDestroy();
    }

    private void refreshState() {
    }

    /**
     * event: 网络事件
     *
     */
    @Subscribe
    public void onNetEvent(NetEvent event) {
    }

    /**
     * 缓存了屏幕尺寸
     */
    private void cacheScreenSize() {
        // getRealMetrics gives the full display size including system bars; any exception is
        // swallowed, leaving App.screenWidth and screenHeight as they were.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            App.screenWidth = metrics.widthPixels;
            App.screenHeight = metrics.heightPixels;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 统一注册广播
     *
     */
    private <M extends BroadcastReceiver> void registerReceiverWithActions(M receiver, String... actions) {

        // Each given action is added to one filter; with null actions the filter holds no action.
        IntentFilter filter = new IntentFilter();
        if (actions != null) {
            for (String action : actions) {
                filter.addAction(action);
            }
        }
        registerReceiver(receiver, filter);
    }

    /**
     * 统一注销广播，忽略为空的接收器
     */
    private <M extends BroadcastReceiver> void unregisterReceivers(M... receivers) {
        if (receivers != null) {
            for (BroadcastReceiver receiver : receivers) {
                if (receiver != null) {
                    unregisterReceiver(receiver);
                }
            }
        }
    }
}
