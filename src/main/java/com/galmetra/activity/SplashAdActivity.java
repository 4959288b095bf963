/*
 * Shows a splash advertisement at launch and then moves on to the main screen or the login flow.
 * loadAd picks a channel from the splash position and hands it to one of three loaders (TOUTIAO,
 * QQ, topon). Each loader reports back through SDK callbacks that set the shared flags mAdLoaded,
 * mIsLoadSuccessAd, mAdClicked and mIsIntoMain. Three deadlines run beside the request: a handler
 * message for the TOUTIAO loader, a request-timeout runnable and a 10-second skip runnable, each
 * guarded by its own flag and each ending in jumpToMain. A failed first attempt hands over to a
 * backup position on a different channel, and jumpToMain navigates only once the activity has been
 * resumed.
 */
package com.galmetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.flyco.roundview.RoundTextView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.logger.Logger;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.reyun.tracking.sdk.Tracking;
import com.galmetra.App;
import com.galmetra.UMUtils;
import com.galmetra.bean.ad.AdPosition;
import com.galmetra.helper.AdHelper;
import com.galmetra.helper.TTAdManagerHolder;
import com.galmetra.helper.WeakHandler;
import com.galmetra.listener.LoginHelper;
import com.galmetra.listener.TTAppDownloadAdapterListener;
import com.galmetra.utils.AppUserInfoManager;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.StringUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;

public class SplashAdActivity extends MyActivity implements View.OnClickListener {
    public static final String TAG = SplashAdActivity.class.getSimpleName();
    @BindView(R.id.rl_ad_layout)
    RelativeLayout mAdLayout;

    @BindView(R.id.rl_ad_layout_gdt)
    FrameLayout mAdLayoutGDT;

    @BindView(R.id.iv_first_icon)
    ImageView mLogo;

    @BindView(R.id.tv_skip_ad)
    RoundTextView mSkip;

    @BindView(R.id.fl_ad_layout)
    ViewGroup fl_ad_layout;

    @BindView(R.id.pb_progress)
    ProgressBar mProgress;

    @BindView(R.id.tv_copyright)
    TextView copyRight;

    @BindView(R.id.frame_top_layout)
    FrameLayout frame_top_layout;

    @BindView(R.id.rl_bottom)
    LinearLayout rl_bottom;

    @BindView(R.id.rl_time)
    View rlTime;

    @BindView(R.id.splash_container)
    FrameLayout splash_container;

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.iv_xuefei)
    ImageView ivFly;

    @BindView(R.id.ad_lable)
    View ad_lable;

    @BindView(R.id.root_view)
    View root_view;

    /**
     * Set once an ad has loaded or appeared; onRequestTimeOut reads it to decide whether the
     * request ended without an ad.
     */
    boolean mIsLoadSuccessAd = false;
    private AdPosition mAdPosition;
    private AdPosition mRepairAdPosition;
    /**
     * Set only by skipToDesktop and onRequestTimeOut, so these two timers navigate at most once
     * between them; other jumpToMain callers do not set it.
     */
    private boolean mIsIntoMain;
    /**
     * The what-code of the delayed message that loadCsjAd queues on mHandler.
     */
    private static final int MSG_TIMEOUT = 1;
    boolean mRequestTimedOut = false;

    /**
     * Wall-clock start of the request, used only to log the elapsed time when the request timeout
     * fires.
     */
    private long mRequestStartTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_splash_ad_dialog);
        ButterKnife.bind(this);
        ImmersionBar.with(this).reset().fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
        mAdPosition = getIntent().getParcelableExtra("splashAdPosition");
        mLogo.setImageResource(R.drawable.open_ad_logo);
        rl_bottom.setVisibility(View.VISIBLE);
        // Runs before the first onResume, so mIsResumed is still false and any jumpToMain reached
        // synchronously here only marks it.
        loadAd();
    }


    @Override
    public void onDestroy() {
        // Removes the pending 10-second skip so it cannot call jumpToMain on a destroyed activity,
        // and releases the TopOn ad if one was created.
        cancelSkipAction();
        if (mTopOnSplashAd != null) {
            mTopOnSplashAd.onDestory();
        }
        super.onDestroy();
    }

    private void cancelSkipAction() {
        if (fl_ad_layout != null) {
            fl_ad_layout.removeCallbacks(mSkipAction);
        }
    }


    /**
     * 开屏拉取广告主逻辑
     */
    private void loadAd() {
        // Both views route to onClick, which navigates at once.
        fl_ad_layout.setOnClickListener(this);
        mSkip.setOnClickListener(this);

        // Every ad container starts hidden; each loader reveals only the container it renders
        // into.
        mAdLayout.setVisibility(View.INVISIBLE);
        mAdLayoutGDT.setVisibility(View.INVISIBLE);

        fl_ad_layout.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.INVISIBLE);
        mAdLayout.setVisibility(View.INVISIBLE);

        // The runnables are built before any loader runs, so later removeCallbacks calls target
        // the same instances that are posted at the end of this method.
        mSkipAction = () -> skipToDesktop();
        mRequestTimeOutAction = () -> onRequestTimeOut();
        // The backup position is read up front so loadRepairAd can use it from any failure
        // callback; a missing primary position falls back to the test position.
        mAdPosition = AdHelper.getInstance().getSplashPosition();
        mRepairAdPosition = AdHelper.getInstance().getRepairSplashAdPosition();
        if (mAdPosition == null) {
            mAdPosition = AdHelper.getTestSplashPosition();
        }
        // Stored timeout in seconds, default 8 and raised to at least 5; e.g. a stored 3 becomes
        // 5, giving a 5000 ms request timeout and a 4000 ms fetch timeout for the SDK loaders.
        mTimeOutSeconds = SP2Util.getInt("splash_ad_time_out", 8);
        if (mTimeOutSeconds < 5) {
            mTimeOutSeconds = 5;
        }
        // Ad-free users skip every loader and return before any timer is posted.
        if (AppUserInfoManager.getInstance().isAdFree()) {
            jumpToMain();//直接进入主Activity
            return;
        } else {
            if (!TextUtils.isEmpty(mAdPosition.channel)) {
                // Remembered so loadRepairAd does not retry on the same channel.
                mLoadedChannel = mAdPosition.channel;
                switch (mAdPosition.channel) {
                    case "TOUTIAO":
                        loadCsjAd(mAdPosition, false);
                        break;
                    case "QQ":
                        loadGdtAd(mAdPosition, false);
                        break;
                    case "topon":
                        loadTopOnAd(mAdPosition, false);
                        break;
                    // An unknown or empty channel calls jumpToMain without returning, so the two
                    // timers below are still posted.
                    default:
                        jumpToMain();
                        break;
                }
            } else {
                jumpToMain();
            }
        }
        mRequestStartTime = System.currentTimeMillis();
        Logger.t(TAG).d("requestTimeOutAction start %s", mRequestStartTime);
        // Two independent deadlines on the same view: the skip fires at a fixed 10 s, the request
        // timeout at mTimeOutSeconds, so with the default 8 the request timeout runs first.
        fl_ad_layout.postDelayed(mSkipAction, 10 * 1000);//10秒后跳转主布局
        fl_ad_layout.postDelayed(mRequestTimeOutAction, mTimeOutSeconds * 1000);
    }

    private int mTimeOutSeconds;//小于5秒 按照5秒来

    /**
     * Carries the TOUTIAO fetch deadline; loaders that get an ad call
     * removeCallbacksAndMessages(null), which drops every pending message at once.
     */
    private WeakHandler mHandler = new WeakHandler(new WeakHandler.IHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // mAdLoaded is also set on TOUTIAO error and timeout, so this only navigates
                    // when the SDK has reported nothing at all.
                    if (!mAdLoaded) {//没有加载到广告
                        jumpToMain();
                    }
                    break;
            }
        }
    });

    /**
     * Posted for 10 s in loadAd and removed when an ad is clicked or the activity is destroyed, so
     * it never cuts short a click.
     */
    private Runnable mSkipAction;

    private void skipToDesktop() {
        Logger.t(TAG).d("mSkipAction toDesktop ");
        if (!mIsIntoMain) {
            mIsIntoMain = true;
            jumpToMain();
        }
    }

    private Runnable mRequestTimeOutAction;

    private void onRequestTimeOut() {
        Logger.t(TAG).d("mRequestTimeOutAction requestTimeOutAction end %s isLoadSuccessAd %s isIntoMain %s", System.currentTimeMillis() - mRequestStartTime, mIsLoadSuccessAd, mIsIntoMain);

        // Navigates only if no ad has been shown and the skip runnable has not already navigated;
        // an ad on screen keeps control.
        if (!mIsLoadSuccessAd && !mIsIntoMain) {
            mIsIntoMain = true;
            jumpToMain();
        }
        mRequestTimedOut = true;
    }

    public boolean mIsResumed = false;

    private boolean mAdClicked;

    private ATSplashAd mTopOnSplashAd;

    /**
     * Requests the ad through ATSplashAd into mAdLayout, passing a TTATRequestInfo as the
     * mediation request info. Unlike the other loaders, a no-fill goes straight to jumpToMain
     * rather than loadRepairAd, and isRepair is not read.
     */
    private void loadTopOnAd(AdPosition position, boolean isRepair) {
        mAdLayout.setVisibility(View.VISIBLE);
        ATMediationRequestInfo atRequestInfo = new TTATRequestInfo("YOUR_CSJ_APP_ID", "YOUR_CSJ_SLOT_ID", false);
        atRequestInfo.setAdSourceId("YOUR_TOPON_AD_SOURCE_ID");
        mTopOnSplashAd = new ATSplashAd(this
                , mAdLayout, position.positionId
                , atRequestInfo, new ATSplashAdListener() {
            @Override
            public void onAdLoaded() {
                Logger.t(TAG).d("fetchTopOnSplashAD onAdLoaded");
            }

            @Override
            public void onNoAdError(AdError adError) {
                Tracking.setAdShow("topon", position.positionId,"0");
                jumpToMain();
                Logger.t(TAG).d("fetchTopOnSplashAD onNoAdError desc %s ", adError.getDesc());
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
                Tracking.setAdShow("topon", position.positionId,"1");
                if (App.isDebugMode()) {
                    ToastUtils.showDebugStay(StringUtils.safeText("channel->" + position.channel + "\r\n" +
                            "appId-> " + position.appId + "\r\n" +
                            "positionId->" + position.positionId
                    ));
                }
                // Success path: mark the ad as loaded and shown, drop any pending handler message
                // and cancel the request timeout; the 10-second skip stays posted.
                mAdLoaded = true;
                mHandler.removeCallbacksAndMessages(null);
                mIsLoadSuccessAd = true;
                if (fl_ad_layout != null) {
                    fl_ad_layout.removeCallbacks(mRequestTimeOutAction);
                }
                Logger.t(TAG).d("fetchTopOnSplashAD onNoAdError desc %s ", atAdInfo.getDescription());
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
                Tracking.setAdClick("topon", position.positionId);
                Logger.t(TAG).d("fetchTopOnSplashAD onAdClick  ");
                // A click cancels the skip runnable; onResume then navigates when the user returns
                // from the ad's landing page.
                mAdClicked = true;
                cancelSkipAction();
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo) {
                Logger.t(TAG).d("fetchTopOnSplashAD onAdDismiss  ");
                jumpToMain();
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
                Logger.t(TAG).d("fetchTopOnSplashAD onAdTick  ");
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that jumpToMain only marks, and does not navigate, while the activity is in
        // the background.
        mIsResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Navigates when the user returns after clicking an ad, or when mIsResumed is already true
        // because jumpToMain marked it before the first resume; e.g. on the ad-free path the mark
        // is set during onCreate, so the first onResume navigates.
        if (mAdClicked || mIsResumed) {
            jumpToMain();
        }
        mIsResumed = true;
    }

    /**
     * Set on any final SDK outcome, success or failure; only the MSG_TIMEOUT handler reads it.
     */
    private boolean mAdLoaded;
    private String mLoadedChannel;

    /**
     * Fetches through SplashAD into splash_container with rlTime as the skip view; the SDK fetch
     * timeout is one second under mTimeOutSeconds, e.g. 7000 ms for the default 8. On the primary
     * attempt a no-fill or exception goes to loadRepairAd; on the backup attempt a no-fill
     * navigates.
     */
    private void loadGdtAd(AdPosition position, boolean isRepair) {
        mAdLayoutGDT.setVisibility(View.VISIBLE);
        try {
            // The skip and countdown view stays hidden until onADPresent, so it cannot be tapped
            // before an ad shows.
            rlTime.setVisibility(View.INVISIBLE);
            UMUtils.onAdEvent(position, 0);
            SplashAD splashAD = new SplashAD(this, rlTime, position.appId, position.positionId, new SplashADListener() {

                @Override
                public void onADDismissed() {
                    Logger.t(TAG).d("QQSplash %s", "SplashADDismissed");
                    // After a click, navigation is left to onResume so the landing page is not
                    // interrupted.
                    if (!mAdClicked) {
                        jumpToMain();
                    }
                }

                @Override
                public void onNoAD(com.qq.e.comm.util.AdError adError) {
                    Logger.t(TAG).d("QQSplash %s", "LoadSplashADFail,ecode=" + adError.getErrorMsg());
                    Tracking.setAdShow("gdt", position.positionId,"0");
                    if (!isRepair) {
                        onAdLoadFailed();
                    } else {
                        jumpToMain();
                    }
                }

                @Override
                public void onADPresent() {
                    Logger.t(TAG).d("QQSplash %s", "SplashADPresent");

                    // Late callbacks after finish() or destruction must not touch views or flags.
                    if (isActivityGone()) {
                        return;
                    }

                    Tracking.setAdShow("gdt", position.positionId,"1");
                    mIsLoadSuccessAd = true;
                    if (fl_ad_layout != null) {
                        fl_ad_layout.removeCallbacks(mRequestTimeOutAction);
                    }
                    rlTime.setVisibility(View.VISIBLE);
                    rlTime.setOnClickListener(v -> onRlTimeClick(v));
                    UMUtils.onAdEvent(position, 1);
                    ToastUtils.showToast("广点通开屏");
                }

                private void onRlTimeClick(View v) {
                    jumpToMain();
                }

                @Override
                public void onADClicked() {
                    Logger.t(TAG).d("QQSplash %s", "SplashADClicked");
                    UMUtils.onAdEvent(position, 2);
                    Tracking.setAdClick("gdt", position.positionId);
                    mAdClicked = true;
                    cancelSkipAction();
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    Logger.t(TAG).d("QQSplash %s", "SplashADTick " + millisUntilFinished + "ms");
                    // Integer division truncates, so 4500 ms shows "4s"; below 1300 ms the screen
                    // leaves before the SDK's own dismiss unless the ad was clicked.
                    tvTime.setText((millisUntilFinished / 1000) + "s");
                    if (millisUntilFinished < 1300 && !mAdClicked) {
                        jumpToMain();
                    }
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                    if (isActivityGone()) {
                        return;
                    }

                    // Only the handler flag is set here; mIsLoadSuccessAd and the request-timeout
                    // removal wait for onADPresent.
                    mAdLoaded = true;
                    mHandler.removeCallbacksAndMessages(null);

                }
            }, (mTimeOutSeconds - 1) * 1000);
            splashAD.fetchAndShowIn(splash_container);
        } catch (Exception e) {
            Logger.t(TAG).e(e, "fetchQQSplashAD");
            if (!isRepair) {
                onAdLoadFailed();
            }
        }
    }

    /**
     * Requests a splash through TTAdNative and renders the returned view into mAdLayout.
     * MSG_TIMEOUT is queued at mTimeOutSeconds minus one second, the same as the SDK fetch
     * timeout, so whichever comes first decides. The error and timeout callbacks set mAdLoaded so
     * the handler does not navigate a second time.
     */
    private void loadCsjAd(AdPosition position, boolean isRepair) {
        UMUtils.onAdEvent(position, 0);
        TTAdNative mTTAdNative;
        TTAdManager ttAdManager = TTAdManagerHolder.getAdManager();
        // Without an ad manager the request counts as failed and goes to onAdLoadFailed, whatever
        // the value of isRepair.
        if (ttAdManager == null) {
            onAdLoadFailed();
            return;
        }
        mTTAdNative = ttAdManager.createAdNative(this);
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, (mTimeOutSeconds - 1) * 1000);
        mTTAdNative.loadSplashAd(new AdSlot.Builder()
                .setCodeId(position.positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build(), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.t(TAG).d((Object) message);
                Tracking.setAdShow("csj", position.positionId,"0");
                mAdLoaded = true;
                ToastUtils.showToast("穿山甲 拉取错误信息:" + message);
                if (!isRepair) {
                    onAdLoadFailed();
                } else {
                    jumpToMain();
                }
            }

            @Override
            public void onTimeout() {
                mAdLoaded = true;
                Tracking.setAdShow("csj", position.positionId,"0");
                ToastUtils.showToast("穿山甲 开屏广告加载超时");
                if (!isRepair) {
                    onAdLoadFailed();
                } else {
                    jumpToMain();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Logger.t(TAG).d("开屏广告请求成功");
                if (isActivityGone()) {
                    return;
                }

                mAdLoaded = true;
                mHandler.removeCallbacksAndMessages(null);
                mIsLoadSuccessAd = true;
                if (fl_ad_layout != null) {
                    fl_ad_layout.removeCallbacks(mRequestTimeOutAction);
                }
                // A null ad still counts as loaded, with the handler message and request timeout
                // already cleared, so only the 10-second skip runnable is left to navigate.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                mAdLayout.setVisibility(View.VISIBLE);
                mAdLayout.removeAllViews();
                //把SplashView 添加到ViewGroup中
                mAdLayout.addView(view);
                //设置广告互动监听回调
                ad.setDownloadListener(new TTAppDownloadAdapterListener());
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        mAdClicked = true;
                        UMUtils.onAdEvent(position, 2);
                        Tracking.setAdClick("csj", position.positionId);
                        cancelSkipAction();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        ToastUtils.showToast("头条开屏");
                        Tracking.setAdShow("csj", position.positionId,"1");
                        UMUtils.onAdEvent(position, 1);
                        // Repeats the flag and timeout removal from onSplashAdLoad; setting the
                        // flag again and removing an absent callback have no further effect.
                        mIsLoadSuccessAd = true;
                        if (fl_ad_layout != null) {
                            fl_ad_layout.removeCallbacks(mRequestTimeOutAction);
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        jumpToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        jumpToMain();
                    }
                });
            }
        }, (mTimeOutSeconds - 1) * 1000);
    }

    /**
     * Used to ignore SDK callbacks that arrive after finish() or destruction.
     */
    private boolean isActivityGone() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Failure entry for primary attempts and for a missing ad manager; backup attempts otherwise
     * call jumpToMain directly.
     */
    private void onAdLoadFailed() {
        loadRepairAd();
    }

    // 未处于前台时只做标记，待再次调用时才跳转
    private void jumpToMain() {
        // When resumed, it goes to login if there is no user and to MainActivity otherwise, then
        // finishes with no transition animation. When called while paused or before the first
        // resume, it only sets mIsResumed, so the next jumpToMain or onResume performs the
        // navigation.
        if (mIsResumed) {
            if (!App.hasUser()) {
                LoginHelper.startLogin(this);
            } else {
                Intent intent = new Intent(App.getAppContext(), MainActivity.class);
                startActivity(intent);
            }
            finish();
            overridePendingTransition(0, 0);
        } else {
            mIsResumed = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed outside debug mode so the splash cannot be dismissed; in debug mode it
        // falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !App.isDebugMode()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_skip_ad:
            case R.id.fl_ad_layout:
                jumpToMain();
                break;
        }
    }


    /**
     * Falls back only when a backup position exists with a non-empty channel that differs from the
     * one first tried; e.g. primary "QQ" failing with backup "TOUTIAO" calls loadCsjAd(backup,
     * true). A backup on the same channel, on "topon" or on any other channel does nothing and
     * leaves the timers to navigate.
     */
    private void loadRepairAd() {
        if (mRepairAdPosition != null && !TextUtils.isEmpty(mRepairAdPosition.channel) && !mRepairAdPosition.channel.equals(mLoadedChannel)) {
            Logger.t(TAG).d("loadRepairAd");
            switch (mRepairAdPosition.channel) {
                case "TOUTIAO":
                    loadCsjAd(mRepairAdPosition, true);
                    break;
                case "QQ":
                    loadGdtAd(mRepairAdPosition, true);
                    break;
                default:
                    break;
            }
        }
    }
}
