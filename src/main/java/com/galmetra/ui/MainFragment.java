/*
 * Builds the home screen: it creates its list of child pages (one page object is added here), puts
 * the first one into the container view and keeps the signed-in user's data up to date. Page setup
 * depends on a runtime permission check. The callback of that check also starts the tracking SDK,
 * and a saved preference flag decides whether page setup waits for the callback. User info is
 * fetched on resume, when the network comes back and on bus events, and a shared in-flight check
 * stops requests from overlapping. A login event reloads the current web page with a login-state
 * URL built from its present address.
 */
package com.galmetra.ui;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.reyun.tracking.sdk.Tracking;
import com.squareup.otto.Subscribe;
import com.galmetra.App;
import com.galmetra.bean.UserInfo;
import com.galmetra.control.BusProvider;
import com.galmetra.control.netstatus.NetCheckUtils;
import com.galmetra.control.rxpermissions2.Permission;
import com.galmetra.control.rxpermissions2.RxPermissions;
import com.galmetra.event.LoginEvent;
import com.galmetra.event.NetEvent;
import com.galmetra.event.RefreshCompleteUserInfoEvent;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.event.RefreshUserMessageBadgeEvent;
import com.galmetra.listener.LoginHelper;
import com.galmetra.network.ApiClient;
import com.galmetra.network.RxActionSubscriber;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.action.Action0;
import com.galmetra.network.model.BaseResponseModel;
import com.galmetra.preference.AppFileManager;
import com.galmetra.utils.AppUserInfoManager;
import com.galmetra.utils.FragmentUtils;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.warmtown.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * 首页
 */

public class MainFragment extends MyFragment {

    /**
     * Bound in onCreateView. initPage adds the first page into the view with this same id.
     */
    @BindView(R.id.container)
    ViewGroup container;

    /**
     * Child pages by position. Index 0 is the page shown at start, and currentPosition indexes
     * into this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private boolean loaded;
    /**
     * Set once the first page has been added, so initPage adds it only once even if the permission
     * callback runs several times.
     */
    private boolean pageInitialized;
    /**
     * Static, so every instance shares it and it outlives a single fragment. notifyLoginState and
     * onHiddenChanged both read it, and nothing in this class changes it from 0.
     */
    public static int currentPosition = 0;

    public MainFragment() {
        // Required empty public constructor
    }

    public static MainFragment newInstance(Bundle args) {
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pages are set up before the refresh is posted. initUserDataEvent subscribes to this same
        // event type.
        setupPages();
        if (App.hasUser()) {
            BusProvider.post(new RefreshUserInfoEvent());
        }
    }

    private void setupPages() {
        // Skips setup when the fragment is not attached to an activity, because the later
        // permission request and child fragment manager both need one.
        if (!isAdded()) return;
        fragments.add(new TownPage());

        // The flag defaults to true, so the first launch takes the else branch and the first page
        // is added only inside the permission callback. On later launches the first page is queued
        // at once, and the check gates only tracking.
        if (!SP2Util.getBoolean("first_start_app_permission", true)) {
            checkPermissions(this, new Action0() {
                @Override
                public void call() {
                    initTracking();
                }
            });
            initPageAction.call();
            // Cleared after either branch, so every later launch takes the first branch.
            SP2Util.putBoolean("first_start_app_permission", false);
        } else {
            checkPermissions(this, new Action0() {
                @Override
                public void call() {
                    initTracking();
                    initPageAction.call();
                }
            });
            SP2Util.putBoolean("first_start_app_permission", false);
        }
    }

    //申请权限肯定会有申请不成功的时候
    public void checkPermissions(Fragment fragment, Action0 afterCheck) {
        // Only three permissions are checked here, but four are requested below. Any exception is
        // logged and afterCheck is skipped.
        try {
            int phoneState = ActivityCompat.checkSelfPermission(App.getAppContext(), android.Manifest.permission.READ_PHONE_STATE);
            int readStorageState = ActivityCompat.checkSelfPermission(App.getAppContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeStorageState = ActivityCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // All three are already granted: afterCheck runs once, right away, and no dialog is
            // shown.
            if (phoneState == PackageManager.PERMISSION_GRANTED && readStorageState == PackageManager.PERMISSION_GRANTED && writeStorageState == PackageManager.PERMISSION_GRANTED) {
                afterCheck.call();
            } else {
                // requestEach emits one result per requested permission. Through
                // onPermissionResult, afterCheck can therefore run up to four times, once per
                // result, whether it was granted or denied.
                Disposable subscription = new RxPermissions(fragment)
                        .requestEach(Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(permission -> onPermissionResult(afterCheck, permission));
                // Kept with the fragment's other subscriptions so it is disposed with them. It is
                // not tracked when the container is null.
                if (disposables != null) disposables.add(subscription);
            }
        } catch (Exception e) {
            // A failure is only logged, and afterCheck is not called in that case.
            Logger.e(e, "");
        }
    }

    /**
     * afterCheck runs on both outcomes. The file manager is initialised only on a granted result,
     * once for each granted permission.
     */
    private static void onPermissionResult(Action0 afterCheck, Permission permission) throws Exception {
        if (permission.granted) {
            Logger.t("checkPhoneStatePermission").d("111111");
            afterCheck.call();
            // Runs after afterCheck and goes through RunUtils, so file manager setup repeats for
            // each granted result.
            RunUtils.run(MainFragment::initFileManager);
        } else {
            afterCheck.call();
            Logger.t("checkPhoneStatePermission").d("222222");
        }
    }

    private static void initFileManager() {
        AppFileManager.init(App.getAppContext());
    }

    @Subscribe
    public void onRefreshUserMessageBadgeEvent(RefreshUserMessageBadgeEvent event) {
        // Ignores events without user info.
        if (event != null && event.userInfo != null) applyUserInfo(event.userInfo);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image loads tied to this fragment stop while it is paused and restart in onResume.
        Glide.with(this).pauseRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
        // Every resume triggers a user-info fetch, which is dropped if a request is already in
        // flight.
        initUserDataEvent(new RefreshUserInfoEvent());
    }

    @Subscribe
    public void onNetEvent(NetEvent event) {
        // Connectivity events that report no network are ignored, and a fetch is made only for a
        // signed-in user.
        if (!NetCheckUtils.isNetworkConnected(App.getAppContext())) return;

        if (App.hasUser()) initUserDataEvent(new RefreshUserInfoEvent());
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        RunUtils.run(this::notifyLoginState);
    }

    private void notifyLoginState() {
        // Acts only when the current page is a WebViewFragment. When the URL built from the page's
        // current address is empty, nothing is loaded.
        Fragment fragment = fragments.get(currentPosition);
        if (fragment instanceof WebViewFragment) {
            WebViewFragment webViewFragment = (WebViewFragment) fragment;
            String loginStateUrl = LoginHelper.buildLoginStateUrl(webViewFragment.getCurrentUrl());
            if (!TextUtils.isEmpty(loginStateUrl)) {
                Logger.t("onLoginEvent").d("loginStateUrl %s", loginStateUrl);
                webViewFragment.loadUrl(loginStateUrl);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            // The bounds check keeps the forward from running before any page has been added. Any
            // exception from the child page is printed and swallowed.
            if (fragments != null && currentPosition < fragments.size()) {
                fragments.get(currentPosition).onHiddenChanged(hidden);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过 RunUtils 执行首个页面的初始化
     */
    Action0 initPageAction = new Action0() {

        @Override
        public void call() {
            // Either called at once or from the permission callback, depending on the first-launch
            // flag in setupPages.
            initPageInBackground();
        }
    };

    private void initPageInBackground() {
        RunUtils.run(this::initPage);
    }

    private void initPage() {
        if (!pageInitialized) {
            // Adds the first page into the container without putting it on the back stack.
            FragmentUtils.addFragmentToManager(getChildFragmentManager(), fragments.get(0), R.id.container, false, "");
            pageInitialized = true;
        }
    }

    @Subscribe
    public void initUserDataEvent(RefreshUserInfoEvent refreshUserInfoEvent) {
        // If the shared manager reports a request in progress, this call is skipped, so a burst of
        // resume, network and bus triggers leads to at most one request at a time.
        if (!AppUserInfoManager.getInstance().isRequesting()) {
            // Results come back on the main thread. Errors go to onUserInfoError and are dropped.
            ApiClient.api.service().getUserInfo()
                    .compose(RxSchedulers.mainThreadTransformer())
                    .subscribe(new RxActionSubscriber<BaseResponseModel>(this::onUserInfoLoaded, MainFragment::onUserInfoError));
        }
    }

    private void onUserInfoLoaded(BaseResponseModel model) throws Exception {
        // If items holds no UserInfo, nothing is saved, applied or broadcast.
        UserInfo userInfo = (UserInfo) model.getItems();
        if (userInfo != null) {
            LoginHelper.saveUserInfo(userInfo);
            applyUserInfo(userInfo);
            // Listeners get the same object that was just saved.
            BusProvider.post(new RefreshCompleteUserInfoEvent(userInfo));
        }
    }

    private static void onUserInfoError(Throwable throwable) throws Exception {
        // 获取用户信息失败时忽略
    }

    private void applyUserInfo(UserInfo userInfo) {

    }

    private void initTracking() {
        //设置调试日志开关。true为打开，false为关闭
        Tracking.setDebugMode(true);
        // Casts the app context to Application, so App.getAppContext must return the Application
        // instance, or a ClassCastException is thrown.
        Tracking.initWithKeyAndChannelId((Application) App.getAppContext(), "YOUR_TRACKING_APP_KEY", App.getChannel());
    }
}
