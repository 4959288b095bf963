/*
 * Launch screen that gates entry behind the stored agreement flag and starts two network calls at
 * launch. Navigation runs at once if the flag is set; otherwise it becomes the callback of the
 * consent dialog. navigateNext opens SplashAdActivity when online and MainActivity when offline,
 * forwards the extras and finishes. While online it also reports the app start and fetches the ad
 * strategy, keeping both subscriptions in the inherited disposables so they end with this
 * activity.
 */
package com.galmetra.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.orhanobut.logger.Logger;
import com.galmetra.App;
import com.galmetra.UMUtils;
import com.galmetra.bean.ad.AdStrategy;
import com.galmetra.control.netstatus.NetCheckUtils;
import com.galmetra.helper.AdHelper;
import com.galmetra.network.ApiClient;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.action.Action0;
import com.galmetra.network.model.BaseResponseModel;
import com.galmetra.ui.dialog.CustomDialog;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.warmtown.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

/**
 * app 引导页
 */
public class SplashActivity extends MyActivity {

    public static final int DEFAULT_FLAG = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When not the task root and started by a MAIN/LAUNCHER intent, finishing at once returns
        // the user to the task already running underneath.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            if (mainIntent != null) {
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_splash);
        Action0 action = this::navigateNext;
        if (SP2Util.getBoolean("agree_user_agreement", false)) {
            action.call();
        } else {
            Dialog dialog = CustomDialog.create(this).showOpenInfoProtected(this, action::call);
            if (dialog != null) {
                dialog.show();
            }
        }
        updateScreenSize();
        UMUtils.onEvent("splash");
        requestAdConfig();
    }


    private void navigateNext() {
        Intent intent = null;
        if (NetCheckUtils.isNetworkConnected(this)) {
            intent = new Intent(this, SplashAdActivity.class);
        } else {
            intent = new Intent(App.getAppContext(), MainActivity.class);
        }

        // The extras are copied so the next screen receives whatever this activity was started
        // with.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    private void requestAdConfig() {
        if (NetCheckUtils.isNetworkConnected(this)) {
            Disposable startReport = ApiClient.api.service().startApp()
                    .compose(RxSchedulers.mainThreadTransformer()).subscribe(SplashActivity::ignoreResponse);
            disposables.add(startReport);
            Disposable adConfigRequest = ApiClient.api.service().getAdConfig()
                    .compose(RxSchedulers.mainThreadTransformer()).subscribe(
                            SplashActivity::saveAdStrategy, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Logger.e(throwable, "ad_config");
                                }
                            });
            disposables.add(adConfigRequest);
        }

    }

    private static void saveAdStrategy(BaseResponseModel model) throws Exception {
        // The response's items field is cast to AdStrategy. The strategy is set in memory through
        // AdHelper and also stored as JSON under AD_STRATEGY.
        AdStrategy adStrategy = (AdStrategy) model.items;
        //初始化广告策略
        AdHelper.setStrategy(adStrategy);
        SP2Util.putString("AD_STRATEGY", JsonUtils.toJson(adStrategy));
    }

    private void updateScreenSize() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes the areas of the system bars. On any failure,
            // App.screenWidth and App.screenHeight keep their previous values.
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            App.screenWidth = metrics.widthPixels;
            App.screenHeight = metrics.heightPixels;
        } catch (Exception e) {
        }
    }

    /**
     * Back is ignored on this screen, so it finishes only through navigateNext or the early finish
     * in onCreate.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Passing 0, 0 removes the transition animation for every activity this screen starts.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private static void ignoreResponse(ResponseBody body) throws Exception {

    }
}
