/*
 * Shows a reward result dialog with a rotating ring, a countdown before the close control appears,
 * a pulsing button that plays a reward video, and a big-image ad slot below it. onCreate binds the
 * views and runs initWindow, which sizes the window and starts the animations and the countdown.
 * Unless the user is ad-free, it then calls loadAd, which tries the response's big-image position
 * and falls back to a stored backup position. Either ad result is stored in adExpend and bound on
 * the UI thread by bindAdView, which hands it to one renderer per ad SDK type. dialogWidth,
 * computed in initWindow, sizes the ad views, so it must be set before loadAd runs; on dismissal
 * the TopOn ad is released and the dismiss listener stops the ring and the countdown.
 */
package com.galmetra.ui.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.NativeAd;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.orhanobut.logger.Logger;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.reyun.tracking.sdk.Tracking;
import com.galmetra.App;
import com.galmetra.bean.AdExpend;
import com.galmetra.bean.SubmitResponse;
import com.galmetra.bean.ad.AdPosition;
import com.galmetra.control.Logcat;
import com.galmetra.control.util.UnitUtils;
import com.galmetra.helper.AdHelper;
import com.galmetra.helper.MediaPlayerHelper;
import com.galmetra.helper.RewardVideoAdManager;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.action.Action1;
import com.galmetra.utils.AdUtils;
import com.galmetra.utils.AppUserInfoManager;
import com.galmetra.utils.CompatUtils;
import com.galmetra.utils.ImageLoaderHelper;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.StringUtils;
import com.galmetra.warmtown.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 奖励提示及大图广告弹窗
 */
public class AdDialog568 extends Dialog {
    public static final String TAG = AdDialog568.class.getSimpleName();
    /**
     * When true, initWindow and each countdown tick use the next_song button instead of the close
     * icon and the number. It is read during onCreate, so it has to be set before the dialog is
     * first shown.
     */
    boolean nextSongMode=false;
    private Activity activity;
    /**
     * May be null on entry. loadAd builds or fills it so it carries a reward video position, and
     * it is then read by the action button and by the next-song label.
     */
    private SubmitResponse response;
    /**
     * Receives false when the user leaves through close(). The action button path dismisses
     * without calling it.
     */
    private Action1<Boolean> resultCallback;

    @BindView(R.id.dialog_content)
    ViewGroup dialog_content;

    @BindView(R.id.ad_image)
    ImageView adImage;
    @BindView(R.id.ad_title)
    TextView adTitle;
    @BindView(R.id.ad_logo)
    TextView adLogo;

    @BindView(R.id.ad_action)
    View ad_action;
    @BindView(R.id.layout_placeholder)
    ViewGroup layoutPlaceholder;

    @BindView(R.id.reward_title_image)
    ImageView reward_title_image;
    @BindView(R.id.reward_title_bg)
    ImageView reward_title_bg;
    @BindView(R.id.action_button)
    ViewGroup actionButton;
    @BindView(R.id.qq_ad_container)
    NativeAdContainer ad_container;
    @BindView(R.id.no_ad_btn)
    View no_ad_btn;
    @BindView(R.id.ad_placeholder)
    ViewGroup ad_placeholder;
    /**
     * Built once in initWindow; pauseRotateAnimation and resumeRotateAnimation share it with
     * animatorPlayTime.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Play position saved by pauseRotateAnimation and restored by resumeRotateAnimation, so the
     * ring can continue from the same angle instead of restarting at zero.
     */
    private long animatorPlayTime;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.count_down_time)
    TextView count_down_time;
    @BindView(R.id.action_button_text)
    TextView action_button_text;
    @BindView(R.id.reward_title_layout)
    ViewGroup reward_title_layout;
    /**
     * Handle on the one-second countdown stream. It is nulled after disposal, so the tick handler
     * and onDismissed skip it once it has been stopped.
     */
    private Disposable countDownDisposable;
    /**
     * 下面一块广告，可能是TopOn、头条或广点通
     */
    private AdExpend adExpend;
    /**
     * Computed in initWindow from the screen width. loadAd and the render methods derive ad sizes
     * from it, which is why initWindow runs before loadAd in onCreate.
     */
    private int dialogWidth;
    @BindView(R.id.ad_template_layout)
    ViewGroup mExpressContainer;

    @BindView(R.id.reward_score)
    TextView rewardScore;
    @BindView(R.id.next_song)
    TextView next_song;

    /**
     * Target template ad size, set in loadAd and reused by renderTopOnAd to size
     * mExpressContainer.
     */
    private int expressWidth, expressHeight;
    /**
     * Backup ad position parsed in loadAd from the string stored under
     * "ad_dialog_repair_position". When it is null, the repair step goes straight to the empty
     * fallback.
     */
    private AdPosition repairPosition;
    @BindView(R.id.reward_desc)
    TextView tv_tips;

    /**
     * Only stores its arguments. Views are bound and ads are requested later, in onCreate.
     */
    public AdDialog568(final Activity activity,SubmitResponse response, Action1<Boolean> resultCallback, Action1<String> errorCallback) {
        super(activity, R.style.dialog_Theme);
        this.activity = activity;
        this.response = response;
        this.resultCallback = resultCallback;
    }

    @OnClick(R.id.iv_close)
    public void close() {
        // Dismisses first, then reports false to the caller. The next-song button and the ad-free
        // button both route here as well.
        dismiss();
        if (resultCallback != null) resultCallback.call(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife binding has to follow setContentView so the views exist. initWindow then
        // uses those bound views, so these three calls must stay in this order.
        setContentView(R.layout.dialog_sign_big_ad);
        ButterKnife.bind(this);
        initWindow();
        // Ad-free users get a cancelable dialog that shows only the no-ad button. Because this
        // runs after initWindow, it overrides the non-cancelable setting made there.
        if (AppUserInfoManager.getInstance().isAdFree()) {
            setCanceledOnTouchOutside(true);
            setCancelable(true);
            no_ad_btn.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            ad_placeholder.setVisibility(View.GONE);
            no_ad_btn.setOnClickListener(this::onNoAdClick);
        } else {
            // The ad area is shown at once. Until an ad binds, the placeholder stays as laid out.
            ad_placeholder.setVisibility(View.VISIBLE);
            loadAd();
        }
    }

    private void onNoAdClick(View view) {
        close();
    }

    /**
     * Builds a two-step fallback chain. If the main big-image request fails, repairFallback tries
     * the backup position; if that also fails or none is stored, emptyFallback runs, and it does
     * nothing.
     */
    private void loadAd() {
        repairPosition = JsonUtils.fromJson(SP2Util.getString("ad_dialog_repair_position"), AdPosition.class); //零广告的时候使用
        Runnable emptyFallback = () -> {
            emptyTask();
        };
        final Runnable repairFallback = () -> {
            loadRepairAd(emptyFallback);
        };
        // Normalizes response so that it, its ad_info and ad_info.reward_video_ad with a
        // positionId all exist. Missing pieces are taken from AdHelper's reward video position. A
        // null response is replaced outright, while one that already has a position keeps it.
        if (response == null) {
            response = new SubmitResponse();
            SubmitResponse.AdRewardInfoBean adRewardInfoBean = new SubmitResponse.AdRewardInfoBean();
            adRewardInfoBean.reward_video_ad = AdHelper.getInstance().getRewardVideoPosition();
            response.ad_info=adRewardInfoBean;
        } else {
            if (response.ad_info == null) {
                response.ad_info=new SubmitResponse.AdRewardInfoBean();
                response.ad_info.reward_video_ad = AdHelper.getInstance().getRewardVideoPosition();
            } else {
                if (response.ad_info.reward_video_ad == null || response.ad_info.reward_video_ad.positionId == null) {
                    response.ad_info.reward_video_ad = AdHelper.getInstance().getRewardVideoPosition();
                }
            }
        }

        // Requests the big-image ad from the normalized response in callback mode. Success goes to
        // onAdLoaded and failure goes to repairFallback.
        AdUnionHelper helper = new AdUnionHelper(activity, response.getBigImageAd(), null, AdUnionHelper.MODE_CALLBACK, (adExpend) -> {
            onAdLoaded(adExpend);
        }, repairFallback);
        // With dialogWidth 918, dpToPx(0) should be 0, so expressWidth is 918 and expressHeight is
        // 918 * 226 / 375 = 553 after integer division.
        expressWidth = dialogWidth - UnitUtils.dpToPx(activity, 0);
        expressHeight = expressWidth * 226 / 375;
        helper.setSize(expressWidth, expressHeight);
        helper.load();
    }

    /**
     * 主广告请求失败时加载备用广告位
     */
    private void loadRepairAd(Runnable runnable) {
        // With a stored backup position, the given runnable becomes the failure path of a second
        // request, and success binds through onRepairAdLoaded. Without one, the runnable runs at
        // once.
        if (repairPosition != null) {
            AdUnionHelper helper = new AdUnionHelper(activity, repairPosition, null, AdUnionHelper.MODE_CALLBACK, (adExpend) -> onRepairAdLoaded(adExpend), runnable);
            helper.load();
        } else {
            runnable.run();
        }
    }

    /**
     * Mirrors onAdLoaded for the backup position, so both paths end in bindAdView on the UI
     * thread.
     */
    private void onRepairAdLoaded(AdExpend adExpend) {
        this.adExpend = adExpend;
        activity.runOnUiThread(() -> refreshRepairAd());
    }

    private void refreshRepairAd() {
        bindAdView();
    }

    /**
     * End of the fallback chain. Because it does nothing, a dialog with no ad simply keeps its
     * empty placeholder.
     */
    private static void emptyTask() {

    }


    private void onAdLoaded(AdExpend adExpend) {
        // The ad is stored before switching threads because bindAdView reads the adExpend field
        // rather than taking the ad as an argument.
        this.adExpend = adExpend;
        activity.runOnUiThread(() -> refreshAd());
    }

    private void refreshAd() {
        bindAdView();
    }


    /**
     * Everything here is wrapped in one try block, so an exception stops the remaining setup steps
     * and is only printed.
     */
    private void initWindow() {
        try {
            MediaPlayerHelper.getSecondaryInstance().pause();

            // Below KitKat the window goes fullscreen. From KitKat on, the status and navigation
            // bars are made translucent instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            // The dialog takes 90% of the screen width minus a further twentieth. For a 1080 px
            // screen that is 972 - 54 = 918 px.
            dialogWidth = (int) (App.screenWidth * 9.0f / 10 - (App.screenWidth / 20));

            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    // The window spans the full height and is pinned to the top.
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.width = dialogWidth;
                    params.gravity = Gravity.TOP;
                }
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialog_content.getLayoutParams();
            FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) reward_title_layout.getLayoutParams();
            // The card and the reward title are both pushed down by the same twelfth of the screen
            // height. For example, 2160 / 12 = 180 px.
            int yMargin = (int) (App.screenHeight / 12f);
            layoutParams.topMargin += yMargin;
            titleParams.topMargin += yMargin;

            // Back press and outside touches do not close the dialog, so the user has to use one
            // of its buttons. The ad-free branch in onCreate relaxes this afterwards.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            if(nextSongMode){
                next_song.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.GONE);
            }else{
                next_song.setVisibility(View.GONE);
                ivClose.setVisibility(View.VISIBLE);
            }
            next_song.setOnClickListener(this::onNextClick);

            // 倒计时控制
            final AtomicInteger remainingSeconds = new AtomicInteger(4);
            // The counter starts at 4 and the interval fires immediately, so the ticks show 3, 2
            // and 1 about one second apart. The fourth tick reaches 0, disposes the stream and
            // reveals the close control. Ticks are delivered through
            // RxSchedulers.mainThreadTransformer before views are touched.
            countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .compose(RxSchedulers.mainThreadTransformer())
                    .subscribe(tick->onCountDownTick(remainingSeconds, tick), e -> logError(e));
            // The dismiss listener stops the ring and the countdown however the dialog is
            // dismissed.
            setOnDismissListener(this::onDismissed);

            // dialog背景
            getWindow().setBackgroundDrawable(new ColorDrawable(App.getResColor(android.R.color.transparent)));

            // 圆环旋转动画
            reward_title_bg.setVisibility(View.VISIBLE);
            // A full turn takes 3000 ms at constant speed and repeats without end. The null check
            // keeps a single animator for the dialog.
            if (rotateAnimator == null) {
                rotateAnimator = ObjectAnimator.ofFloat(reward_title_bg, "rotation", 0, 360);
                rotateAnimator.setDuration(3000);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            }
            // animatorPlayTime is still at its default of zero here on first creation, so the ring
            // starts from angle 0.
            resumeRotateAnimation();

            // These texts are set only for a response passed to the constructor. loadAd, which
            // builds a missing response, runs after this method.
            if (response != null) {
                rewardScore.setText(StringUtils.safeText(response.getRewardDesc()));
            }
            // Matched case-sensitively against getAdType(); any other type, or no response, hides
            // the tip.
            if(response != null && response.getAdType().equals("play_time_limit")){
                tv_tips.setText("防沉迷提示：奖励减少，明天将恢复正常奖励哦");
                tv_tips.setVisibility(View.VISIBLE);
            }else{
                tv_tips.setVisibility(View.GONE);
            }
            if (response != null) {
                action_button_text.setText(response.getBtnText());
            }
            // The button pulses before any ad loads. Tapping it always goes to onActionClick.
            startPulseAnimation();
            actionButton.setOnClickListener(this::onActionClick);        //播放广告
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onNextClick(View view) {
        close();
    }

    /**
     * Each tick first decrements the shared counter and then acts on the new value. In next-song
     * mode the number is hidden and next_song stays blank and unclickable until the counter
     * reaches 0; it then shows the response's next-button text. In normal mode the number is
     * visible and the close icon hidden until 0, when they swap.
     */
    private void onCountDownTick(AtomicInteger remainingSeconds, Long tick) throws Exception {
        remainingSeconds.getAndDecrement();
        if(nextSongMode){
            count_down_time.setVisibility(View.GONE);
            if (remainingSeconds.get() <= 0) {
                // Disposing here ends the interval, so later ticks never drive the counter below
                // zero.
                if (countDownDisposable != null) {
                    countDownDisposable.dispose();
                    countDownDisposable = null;
                }
                next_song.setClickable(true);
                next_song.setText(response.getNextBtnText());
            } else {
                next_song.setText("");
                next_song.setClickable(false);
            }
        }else{
            if (remainingSeconds.get() <= 0) {
                if (countDownDisposable != null) {
                    countDownDisposable.dispose();
                    countDownDisposable = null;
                }
                ivClose.setVisibility(View.VISIBLE);
                count_down_time.setVisibility(View.GONE);
            } else {
                count_down_time.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.GONE);
                count_down_time.setText(String.valueOf(remainingSeconds.get()));
            }
        }
    }

    /**
     * Error consumer for the countdown stream; it only logs, through Logcat with an empty message.
     */
    private static void logError(Throwable throwable) throws Exception {
        Logcat.error(throwable, "");

    }

    /**
     * dialog消失时暂停旋转动画并停止倒计时
     */
    private void onDismissed(DialogInterface dialogInterface) {
        // The ring's play position is saved before cancelling, so a later resume continues from
        // the same angle.
        pauseRotateAnimation();

        if (countDownDisposable != null) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    private void onActionClick(View v) {
        // The dialog is dismissed before playback starts. The reward video is played without a
        // result callback, so resultCallback is not called on this path.
        dismiss();
        RewardVideoAdManager.getInstance().playRewardVideoNoCallback(activity, response.getVideoRewardInfo(), response.getRewardVideoAd());
    }

    private void startPulseAnimation() {
        // Scales the button between 100% and 107% around its center. With REVERSE, each grow or
        // shrink takes 450 ms, a full pulse takes 900 ms, and it repeats indefinitely.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.07f, 1f, 1.07f
                , ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(450);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        actionButton.setAnimation(scaleAnimation);
        actionButton.startAnimation(actionButton.getAnimation());
    }


    private void pauseRotateAnimation() {
        if (rotateAnimator != null) {
            // The position is read before cancel() so that it is not lost.
            animatorPlayTime = rotateAnimator.getCurrentPlayTime();
            rotateAnimator.cancel();
        }
    }

    private void resumeRotateAnimation() {
        if (rotateAnimator != null) {
            // start() begins from the start of the animation, so the saved time is applied after
            // it. For example, 1500 ms puts the ring at 180 degrees.
            rotateAnimator.start();
            rotateAnimator.setCurrentPlayTime(animatorPlayTime);
        }
    }


    /**
     * 渲染广告View控件展示
     */
    private void bindAdView() {
        // Does nothing when adExpend is null. Otherwise the close icon is shown and exactly one ad
        // kind is rendered: the first non-null of TopOn, GDT unified, CSJ feed, CSJ express and
        // GDT express, in that order.
        if (adExpend != null) {
            ivClose.setVisibility(View.VISIBLE);

            // The image width is the dialog width minus 24 dp on each side, and the height keeps a
            // 1920:1080 ratio. For a 918 px dialog at density 3: w = 918 - 144 = 774 and h = 774 *
            // 1080 / 1920 = 435.
            int w = dialogWidth - UnitUtils.dpToPx(App.getAppContext(), 24f * 2);
            ViewGroup.LayoutParams lp = adImage.getLayoutParams();
            lp.width = w;

            int h = (int) (w * 1080f / 1920f);
            ViewGroup.LayoutParams expressParams = mExpressContainer.getLayoutParams();
            expressParams.height = h;
            lp.height = h;
            // TopOn and both express kinds render into mExpressContainer. The GDT and CSJ native
            // kinds fill ad_container's own image, title and logo views instead.
            if (adExpend.topOnNativeAd != null) {
                ad_container.setVisibility(View.GONE);
                mExpressContainer.setVisibility(View.VISIBLE);
                RunUtils.runOnUiThread(() -> renderTopOnAd());
            } else if (adExpend.gdtNativeUnifiedADData != null) {
                CompatUtils.setVisible(ad_container, true);
                mExpressContainer.setVisibility(View.GONE);
                NativeUnifiedADData gdtNativeUnifiedADData = adExpend.gdtNativeUnifiedADData;
                // When both title and description are non-empty, the longer one is shown; for
                // example, a 6-character title loses to a 12-character description. Otherwise the
                // title is used, even if it is empty.
                if (!TextUtils.isEmpty(gdtNativeUnifiedADData.getTitle()) && !TextUtils.isEmpty(gdtNativeUnifiedADData.getDesc())) {
                    if (gdtNativeUnifiedADData.getTitle().length() > gdtNativeUnifiedADData.getDesc().length()) {
                        adTitle.setText(gdtNativeUnifiedADData.getTitle());
                    } else {
                        adTitle.setText(gdtNativeUnifiedADData.getDesc());
                    }
                } else {
                    adTitle.setText(gdtNativeUnifiedADData.getTitle());
                }
                String imgUrl = "";
                // The main image is preferred and the icon is used only when the image URL is
                // empty. displayImageOrHide receives whichever URL is chosen.
                if (!TextUtils.isEmpty(gdtNativeUnifiedADData.getImgUrl())) {
                    imgUrl = gdtNativeUnifiedADData.getImgUrl();
                } else {
                    imgUrl = gdtNativeUnifiedADData.getIconUrl();
                }
                ImageLoaderHelper.getInstance().displayImageOrHide(adImage, imgUrl);
                // INVISIBLE rather than GONE, so the logo's space stays in the layout.
                adLogo.setVisibility(View.INVISIBLE);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adImage);
                // Only the image is registered as a clickable view for this ad.
                gdtNativeUnifiedADData.bindAdToView(activity, ad_container, null, clickableViews);
            } else if (adExpend.ttFeedAd != null) {
                CompatUtils.setVisible(ad_container, true);
                mExpressContainer.setVisibility(View.GONE);
                TTFeedAd csjAd = adExpend.ttFeedAd;
                adTitle.setText(AdUtils.getTitleAndDesc(csjAd.getTitle(), csjAd.getDescription()).first);

                // Only the first image is used, and only when the SDK reports it as valid.
                // Otherwise adImage is left as it was.
                if (csjAd.getImageList() != null && !csjAd.getImageList().isEmpty()) {
                    TTImage csjImage = csjAd.getImageList().get(0);
                    if (csjImage != null && csjImage.isValid()) {
                        ImageLoaderHelper.getInstance().displayImageOrHide(adImage, csjImage.getImageUrl());
                    }
                }
                adLogo.setText("广告");
                adLogo.setCompoundDrawablePadding(UnitUtils.dpToPx(App.getAppContext(), 2));
                Drawable drawable = App.getResDrawable(R.drawable.toutiao_logo_small);
                // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                // size is applied first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                adLogo.setCompoundDrawables(drawable, null, null, null);

                // 广告区域
                List<View> clickViews = new ArrayList<>();
                // The whole container and the action view both count as click and creative areas
                // for the feed ad.
                clickViews.add(ad_container);
                clickViews.add(ad_action);
                List<View> creativeViews = new ArrayList<>();
                creativeViews.add(ad_container);
                creativeViews.add(ad_action);
                // Registration is deferred through RunUtils.postOnUiThread instead of being called
                // inline.
                RunUtils.postOnUiThread(() -> {
                    registerCsjFeedAd(csjAd, clickViews, creativeViews);
                });
            } else if (adExpend.ttNativeExpressAd != null) {
                ad_container.setVisibility(View.GONE);
                mExpressContainer.setVisibility(View.VISIBLE);
                RunUtils.runOnUiThread(() -> renderCsjExpressAd());
            } else if (adExpend.nativeExpressADView != null) {
                ad_container.setVisibility(View.GONE);
                mExpressContainer.setVisibility(View.VISIBLE);
                RunUtils.runOnUiThread(() -> renderQqExpressAd());
            }
        }
    }

    /**
     * TopOn广告渲染
     */
    private void renderTopOnAd() {
        // Listeners are attached before rendering so impression and click events reach Tracking
        // with the ad's position id. The dislike listener is given to both the ad and the
        // renderer.
        NativeAd nativeAd = adExpend.topOnNativeAd;
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                Logger.t(TAG).d("onAdImpressed");
                Tracking.setAdShow("topon", adExpend.adPosition.positionId, "1");
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                Logger.t(TAG).d("onAdClicked");
                Tracking.setAdClick("topon", adExpend.adPosition.positionId);
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                Logger.t(TAG).d("onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                Logger.t(TAG).d("onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                Logger.t(TAG).d("onAdVideoProgress");
            }
        });

        ATNativeDislikeListener dislikeListener = new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {//设置ad close button 监听
                Logger.t(TAG).d("onAdCloseButtonClick");
                // Closing the ad removes its view and hides the whole container.
                mExpressContainer.removeAllViews();
                mExpressContainer.setVisibility(View.GONE);
            }
        };

        nativeAd.setDislikeCallbackListener(dislikeListener);

        try {
            final ATNativeAdView atNativeAdView = new ATNativeAdView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            atNativeAdView.setLayoutParams(params);
            // The container is the express size plus 1 dp on each side. For example, at density 3
            // that is 918 + 6 = 924 by 553 + 6 = 559.
            mExpressContainer.getLayoutParams().width = expressWidth + UnitUtils.dpToPx(activity, 1f) * 2;
            mExpressContainer.getLayoutParams().height = expressHeight + UnitUtils.dpToPx(activity, 1f) * 2;
            mExpressContainer.removeAllViews();
            mExpressContainer.addView(atNativeAdView);
            NativeDemoRender render = new NativeDemoRender(activity);
            render.setOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                }
            });
            render.setDislikeListener(dislikeListener);
            // renderAdView fills the new ATNativeAdView first, and prepare then registers the
            // views that the renderer reports as tracked.
            nativeAd.renderAdView(atNativeAdView, render);

            List<View> creative = render.getTrackedViews();
            nativeAd.prepare(atNativeAdView, creative, null);

        } catch (Exception e) {
            Logger.e(e, "renderAdView");
        }
    }

    /**
     * Registers the feed ad on ad_container. Both click callbacks report the same click to
     * Tracking, and onAdShow reports an impression with status "1".
     */
    private void registerCsjFeedAd(TTFeedAd ad, List<View> clickView, List<View> creativeView) {
        ad.registerViewForInteraction(
                ad_container,
                clickView,
                creativeView,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        Tracking.setAdClick("csj", adExpend.adPosition.positionId);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        Tracking.setAdClick("csj", adExpend.adPosition.positionId);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        Tracking.setAdShow("csj", adExpend.adPosition.positionId, "1");
                    }
                }
        );
    }

    private void renderCsjExpressAd() {
        TTNativeExpressAd ad = adExpend.ttNativeExpressAd;
        // The height is dialogWidth * 466 / 600 in integer math. For example, 918 gives 712.
        int h = dialogWidth * 233 * 2 / 600;
        mExpressContainer.getLayoutParams().height = h;
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.t("initTouTiaoTemplate").d("广告被点击");
                Tracking.setAdClick("csj", adExpend.adPosition.positionId);
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.t("initTouTiaoTemplate").d("广告展示");
                Tracking.setAdShow("csj", adExpend.adPosition.positionId, "1");

            }


            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.t("initTouTiaoTemplate").d("render fail: onRenderFail msg: %s code: %s ", msg, code);
                // A render failure is tracked as a show with status "0".
                Tracking.setAdShow("csj", adExpend.adPosition.positionId, "0");

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.t("initTouTiaoTemplate").d("onRenderSuccess");

                // The rendered view replaces the container's content only after a successful
                // render.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });

        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                Logger.t("initTouTiaoTemplate").d("onSelected 点击 %s", value);
                // Choosing a dislike reason empties the container but leaves it visible.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Logger.t("initTouTiaoTemplate").d("onCancel 点击取消");
            }

            @Override
            public void onRefuse() {

            }
        });
        // A custom DislikeDialog is installed only when the ad supplies filter words. Picking one
        // empties and hides the container.
        List<FilterWord> words = ad.getFilterWords();
        if (words != null && !words.isEmpty()) {
            final DislikeDialog dialog = new DislikeDialog(activity, words);
            dialog.setItemClickListener(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemSelected(FilterWord filterWord) {
                    mExpressContainer.removeAllViews();
                    mExpressContainer.setVisibility(View.GONE);
                }
            });
            ad.setDislikeDialog(dialog);
        }
        // render() comes after every listener is set, so the render callbacks reach them.
        ad.render();


        // Attaches AdUnionHelper's debug long-click handler to the express container for this ad.
        AdUnionHelper.bindDebugLongClick(activity, mExpressContainer, adExpend);
    }

    /**
     * Renders the GDT express view and places it as the container's only child. The debug
     * long-click is attached even if the view is null.
     */
    private void renderQqExpressAd() {
        NativeExpressADView expressADView = adExpend.nativeExpressADView;
        if (expressADView != null) {
            expressADView.render(); // 调用render方法后sdk才会开始展示广告
            mExpressContainer.removeAllViews();
            mExpressContainer.addView(expressADView);
        }

        AdUnionHelper.bindDebugLongClick(activity, mExpressContainer, adExpend);

    }


    private void superShow() {
        super.show();
    }

    @Override
    public void show() {
        // The real show is posted through RunUtils, so this call can return before the window
        // appears, and onCreate runs inside that later superShow.
        RunUtils.postOnUiThread(() -> superShow());
    }

    @Override
    public void dismiss() {
        // 退出时释放TopOn广告
        if (adExpend != null && adExpend.topOnNativeAd != null) {
            adExpend.topOnNativeAd.destory();
        }
        RunUtils.runOnUiThread(() -> superDismiss());
    }

    private void superDismiss() {
        super.dismiss();
    }
}
