/*
 * Builds and drives a town screen fragment: it fetches home data and shop-progress data from the
 * API, draws nine land plots plus a decoration and a ship inside area_frame, and sends most taps
 * through one shared click listener that maps view ids to API calls or dialogs. loadHomeData is
 * the hub: each success replaces homeData, rebinds every plot, may continue a five-step first-run
 * guide whose progress lives in SP2Util flags, and also reloads the shop items, and most actions
 * end by calling it again. Per-land countdowns, bobbing animators and RxJava subscriptions are
 * held in fields so that a rebind can cancel the old ones first. Otto events trigger reloads,
 * reward dialogs and respawn timers, and a static cash-out request lets dialogs sell or withdraw.
 */
package com.galmetra.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.XPopup;
import com.squareup.otto.Subscribe;
import com.galmetra.App;
import com.galmetra.activity.MoreActivity;
import com.galmetra.bean.DailyTask;
import com.galmetra.bean.HomeData;
import com.galmetra.bean.HomeDataConfig;
import com.galmetra.bean.LuckTask;
import com.galmetra.bean.WithdrawShopItem;
import com.galmetra.control.BusProvider;
import com.galmetra.control.anim.AnimationUtils;
import com.galmetra.control.util.DateUtils;
import com.galmetra.control.util.UnitUtils;
import com.galmetra.event.RefreshSellInfoEvent;
import com.galmetra.event.RefreshTaskEvent;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.helper.MediaPlayerHelper;
import com.galmetra.helper.WeightRandom;
import com.galmetra.network.ApiClient;
import com.galmetra.network.NetWorkConfig;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.model.BaseResponseModel;
import com.galmetra.network.model.ResponseModel;
import com.galmetra.ui.component.GuideComponent1;
import com.galmetra.ui.component.GuideComponent2;
import com.galmetra.ui.component.GuideComponent3;
import com.galmetra.ui.component.GuideFingerComponent;
import com.galmetra.ui.dialog.CustomDialog;
import com.galmetra.ui.dialog.DailyTaskDialog;
import com.galmetra.ui.dialog.LuckTaskDialog;
import com.galmetra.ui.dialog.PopOnDismissListener;
import com.galmetra.utils.BaseDataParse;
import com.galmetra.utils.ImageLoaderHelper;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.ListUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.StringUtils;
import com.galmetra.utils.TextFontUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;
import com.galmetra.widget.FloatGroup1;
import com.galmetra.widget.bgabanner.BGAOnNoDoubleClickListener;
import com.galmetra.widget.guideview.GuideBuilder;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Extends MyFragment, whose disposables collection gets the network and timer subscriptions made
 * here, except the per-land countdowns, which live in countdownSubscriptions, and the static
 * cash-out call.
 */
public class TownPage extends MyFragment {

    /**
     * Used only as a handler to stagger the twenty flying gold icons through postDelayed.
     */
    @BindView(R.id.root_view)
    RelativeLayout root_view;

    /**
     * Mirrors the "music_state" preference; its own listener, not clickListener, handles changes.
     */
    @BindView(R.id.voice_control)
    CheckBox voice_control;

    /**
     * Its height is forced in onActivityCreated to screen width × 1920 / 1080, the same land
     * height that every plot, ship and decoration margin is scaled from.
     */
    @BindView(R.id.area_frame_bg)
    ImageView area_frame_bg;

    /**
     * Parent of the plots, decoration, ship and accelerate button; every findViewById and
     * findViewWithTag lookup for those goes through it.
     */
    @BindView(R.id.area_frame)
    FrameLayout area_frame;

    @BindView(R.id.user_avatar)
    ImageView user_avatar;

    /**
     * Besides showing gold, its on-screen position is the target the flying gold icons aim at, and
     * its post() delays the intro guide dialog.
     */
    @BindView(R.id.user_gold)
    TextView user_gold;

    @BindView(R.id.small_rocket)
    TextView small_rocket;

    @BindView(R.id.bottom_bar)
    ViewGroup bottom_bar;

    @BindView(R.id.sign_make_money)
    View sign_make_money;

    @BindView(R.id.daily_task)
    View daily_task;

    @BindView(R.id.daily_task_label)
    View daily_task_label;

    @BindView(R.id.daily_fenhong)
    View daily_fenhong;

    @BindView(R.id.withdraw_layout)
    ViewGroup withdraw_layout;

    @BindView(R.id.shop)
    View shop;

    @BindView(R.id.shop_label)
    View shop_label;

    @BindView(R.id.luck_task)
    View luck_task;

    @BindView(R.id.float_chest)
    ImageView float_chest;

    /**
     * The fragment's floating chest group, also used as the parent for flying gold icons. Locals
     * named float_view in bindLandView, addShipView and hideShipFloat shadow this field and refer
     * to a plot's or ship's own child instead.
     */
    @BindView(R.id.float_view)
    FloatGroup1 float_view;

    @BindView(R.id.shop_layout)
    View shop_layout;

    /**
     * Rows for the first shop tier, with progress bars; shop_item_content_1 holds the second tier,
     * with counts only.
     */
    @BindView(R.id.shop_item_content)
    LinearLayout shop_item_content;

    @BindView(R.id.shop_item_content_1)
    LinearLayout shop_item_content_1;

    /**
     * Gets its click handler only when the shop response has at least two tiers; it then forwards
     * to shop_layout.
     */
    @BindView(R.id.task_btn)
    View task_btn;

    @BindView(R.id.task_reward)
    TextView task_reward;

    @BindView(R.id.task_reward_1)
    TextView task_reward_1;


    /**
     * Null until the first getHomeData success, then replaced by each response. Click handling,
     * the accelerate button and the event handlers check for null before reading it.
     */
    private HomeData homeData;

    private boolean musicOn;

    /**
     * Set to true only when the intro dialog is about to show, and never cleared here. While true,
     * a step whose flag is already stored does not jump ahead by itself, so the chain moves on
     * only through guide dismiss callbacks.
     */
    private boolean guideActive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_town, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps a 1080×1920 proportion for the land area: a 720-pixel-wide screen gives 720 × 1920
        // / 1080 = 1280 pixels of height.
        int land_h = (int) (App.screenWidth * 1920f / 1080f);
        FrameLayout.LayoutParams land_layout = (FrameLayout.LayoutParams) area_frame_bg.getLayoutParams();
        land_layout.height = land_h;

        FragmentActivity activity = getActivity();
        // Applies full screen and the hidden navigation bar before the navigation bar height is
        // measured below.
        setupImmersionBar();

        // When a navigation bar exists, the bottom bar is lifted by its height plus 6dp so its
        // buttons stay clear of it.
        if (ImmersionBar.hasNavigationBar(activity)) {
            int nav_h = ImmersionBar.getNavigationBarHeight(getActivity());
            int h = UnitUtils.dpToPx(getContext(), 6);
            bottom_bar.setPadding(0, 0, 0, nav_h + h);
        }

        // Music defaults to on when the preference was never stored; setChecked also syncs the
        // checkbox before its listener is attached.
        musicOn = SP2Util.getBoolean("music_state", true);
        voice_control.setChecked(musicOn);

        shop.startAnimation(AnimationUtils.createPulseSetAnimation(2));
        sign_make_money.startAnimation(AnimationUtils.createPulseSetAnimation(2));

        AnimationUtils.attachTouchScaleEffect(shop_label);
        AnimationUtils.attachTouchScaleEffect(daily_task_label);

        // Decoration id 1001, 116dp square, pinned at design margins 0 and 355: on a 720-wide
        // screen that is leftMargin 0 and bottomMargin 1280 × 355 / 640 = 710.
        addDecoration(1001, 116, R.drawable.jianzhu_20, 0, 355);

        bindClickListeners();

        // Plots, ship and accelerate button appear only once this request succeeds; until then the
        // land area holds just the decoration.
        loadHomeData();
    }

    /**
     * Re-run after the daily and lucky task popups close, so the full-screen state and hidden
     * navigation bar are applied again.
     */
    private void setupImmersionBar() {
        ImmersionBar.with(this)
                .statusBarView(R.id.top_view)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    /**
     * Plots, decoration, ship and accelerate button attach clickListener when they are created;
     * task_btn gets its handler in loadShopItems.
     */
    private void bindClickListeners() {
        voice_control.setOnCheckedChangeListener((view, isChecked) -> onMusicToggled(view, isChecked));
        user_avatar.setOnClickListener(clickListener);
        daily_fenhong.setOnClickListener(clickListener);
        sign_make_money.setOnClickListener(clickListener);
        float_chest.setOnClickListener(clickListener);
        withdraw_layout.setOnClickListener(clickListener);
        shop_layout.setOnClickListener(clickListener);
        daily_task.setOnClickListener(clickListener);
        luck_task.setOnClickListener(clickListener);
    }

    /**
     * Stores the new state, then on enable restarts the primary player and loops bgm_0 on the
     * secondary one; on disable it pauses both. onResume and onPause handle only the secondary
     * player.
     */
    private void onMusicToggled(CompoundButton view, boolean isChecked) {
        musicOn = isChecked;
        SP2Util.putBoolean("music_state", musicOn);
        if (isChecked) {
            MediaPlayerHelper.getInstance().restart();
            MediaPlayerHelper.getSecondaryInstance().playRawResourceLooped(R.raw.bgm_0, true);
        } else {
            MediaPlayerHelper.getInstance().pause();
            MediaPlayerHelper.getSecondaryInstance().pause();
        }
    }

    /**
     * Each success replaces homeData and rebuilds the screen from it; failures only show a toast
     * and leave the old data on screen. The shop request is fired in parallel regardless of this
     * one's outcome.
     */
    private void loadHomeData() {
        Disposable s = ApiClient.api.service()
                .getHomeData()
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(new Consumer<BaseResponseModel<HomeData>>() {
                    @Override
                    public void accept(BaseResponseModel<HomeData> responseModel) throws Exception {
                        homeData = responseModel.getItems();
                        // Runs before refreshHomeUi so the chest state follows the new box_count
                        // even if the plot rebinding fails part-way.
                        refreshFloatChest();
                        refreshHomeUi(homeData);
                        // The guide is checked after refreshHomeUi: a resumed step highlights the
                        // land view tagged 2001, which must exist by then.
                        if (homeData.guideShow) {
                            showGuideIfNeeded();
                        }
                        // The ship float is rebound on every load, while showAccelerateButton
                        // returns at once after its first successful run.
                        addBoatView();
                        showAccelerateButton();
                    }
                }, e -> ToastUtils.showError(e));

        loadShopItems();

        disposables.add(s);
    }

    /**
     * Flag "show_guide_view0" marks that the intro dialog was accepted. If it is unset, the dialog
     * is queued and guideActive is raised. If it is set and no guide is running, the chain resumes
     * at step 1, which skips forward past steps whose own flags are set.
     */
    private void showGuideIfNeeded() {
        if (SP2Util.getBoolean("show_guide_view0", false)) {
            if (!guideActive) showGuideStep1();
        } else {
            guideActive = true;
            // Posting onto user_gold's queue waits for the current layout pass, so the dialog
            // opens over a drawn screen.
            user_gold.post(() -> showGuideDialog());
        }
    }

    /**
     * The step 0 flag is stored only inside the dialog's callback, so a dialog closed without
     * running it shows again on the next load.
     */
    private void showGuideDialog() {
        CustomDialog.create(getActivity()).showNewUserGuide(new Runnable() {
            @Override
            public void run() {
                SP2Util.putBoolean("show_guide_view0", true);
                showGuideStep1();
            }
        });
    }

    /**
     * Filled once by showAccelerateButton from the inflated accelerate layout.
     */
    View rocketLabel;
    ImageView rocketImage;
    View accelerateButton;

    private View accelerateView;

    /**
     * Creates the accelerate button once and pins it bottom-right of area_frame, 170dp up and 4dp
     * past the right edge; the accelerateView null check makes later calls do nothing.
     */
    private void showAccelerateButton() {
        if (accelerateView == null) {
            accelerateView = LayoutInflater.from(getContext()).inflate(R.layout.all_overall_accelerate, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lp.bottomMargin = UnitUtils.dpToPx(getActivity(), 170);
            lp.rightMargin = UnitUtils.dpToPx(getActivity(), -4);
            accelerateView.setLayoutParams(lp);

            rocketLabel = accelerateView.findViewById(R.id.all_rocket_label);
            rocketImage = accelerateView.findViewById(R.id.all_rocket_img);
            accelerateButton = accelerateView.findViewById(R.id.overall_accelerate);
            rocketLabel.startAnimation(AnimationUtils.createWobbleAnimation(3));
            // The cast requires the layout's image to hold an AnimationDrawable; the frame
            // animation starts one second later through postDelayed.
            rocketAnimation = (AnimationDrawable) rocketImage.getDrawable();
            rocketImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rocketAnimation != null) {
                        rocketAnimation.start();
                    }
                }
            }, 1000);

            accelerateButton.setOnClickListener(clickListener);

            area_frame.addView(accelerateView);
        }
    }

    private AnimationDrawable rocketAnimation;

    /**
     * Ship view with id 1002; addShipView keeps reusing it once it has been added to area_frame.
     */
    private View shipView;

    /**
     * Design margins 210 and 43: on a 720-wide screen, leftMargin = 720 × 210 / 360 = 420 and
     * bottomMargin = 1280 × 43 / 640 = 86 (integer division).
     */
    private void addBoatView() {
        addShipView(1002, 120, R.drawable.chuan, 210, 43);
    }

    /**
     * Rebuilds both shop tiers from the getHomeSell response. Also called when a
     * RefreshSellInfoEvent arrives, for example after a cash-out.
     */
    private void loadShopItems() {
        Disposable s = ApiClient.api.service()
                .getHomeSell()
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // Clearing first keeps repeated loads from stacking duplicate rows.
                        shop_item_content.removeAllViews();
                        shop_item_content_1.removeAllViews();

                        // The "items" field holds a JSON string, so it is cast to String and
                        // parsed a second time by WithdrawShopItem.get.
                        Map resMap = JsonUtils.toMap(responseBody.string());
                        String items = (String) resMap.get("items");
                        List<WithdrawShopItem> shopItems = WithdrawShopItem.get(items);

                        if (!ListUtils.isEmpty(shopItems)) {
                            WithdrawShopItem shopItem = shopItems.get(0);
                            // A null or empty product list draws no rows, but the tier's cash
                            // label below is still set.
                            for (int i = 0; !ListUtils.isEmpty(shopItem.products) && i < shopItem.products.size(); i++) {
                                View shopTask = LayoutInflater.from(getContext()).inflate(R.layout.item_in_shop_task, null);
                                ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                shopTask.setLayoutParams(lp);
                                ImageView goods_img = shopTask.findViewById(R.id.goods_img_1);
                                ProgressBar goods_progress = shopTask.findViewById(R.id.goods_progress_1);
                                TextView goods_count = shopTask.findViewById(R.id.goods_count_1);
                                WithdrawShopItem.Product product = shopItem.products.get(i);
                                goods_img.setImageResource(HomeDataConfig.getWuPinDrawable(product.land_id));
                                // Progress runs against need_count: count 3 with need_count 5
                                // fills three fifths of the bar and shows "3/5".
                                goods_progress.setMax(product.need_count);
                                goods_progress.setProgress(product.count);
                                goods_count.setText(product.count + "/" + product.need_count);
                                shop_item_content.addView(shopTask);
                            }
                            task_reward.setText(StringUtils.formatAmount(shopItem.cash) + "元");
                        }
                        // The second tier needs at least two entries; with one entry its label,
                        // rows and task_btn handler keep whatever they held before.
                        if (shopItems != null && shopItems.size() > 1) {
                            WithdrawShopItem shopItem1 = shopItems.get(1);
                            if (!ListUtils.isEmpty(shopItem1.products)) {
                                for (int i = 0; i < shopItem1.products.size(); i++) {
                                    View shopTask = LayoutInflater.from(getContext()).inflate(R.layout.item_in_home_shop_task, null);
                                    ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    shopTask.setLayoutParams(lp);
                                    ImageView goods_img = shopTask.findViewById(R.id.goods_img_1);
                                    TextView goods_count = shopTask.findViewById(R.id.goods_count_1);
                                    WithdrawShopItem.Product product = shopItem1.products.get(i);
                                    goods_img.setImageResource(HomeDataConfig.getWuPinDrawable(product.land_id));
                                    // The second tier shows only the required quantity, with no
                                    // current progress.
                                    goods_count.setText(String.valueOf(product.need_count));
                                    shop_item_content_1.addView(shopTask);
                                }
                            }
                            task_reward_1.setText("下级" + StringUtils.formatAmount(shopItem1.cash) + "元");
                            task_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    shop_layout.performClick();
                                }
                            });
                            final String cashText = StringUtils.formatAmount(shopItem1.cash) + "元";
                            // Recolors only cashText, the cash part of the "下级…元" text set just
                            // above. It must be built the same way as that text or the match fails.
                            TextFontUtils.highlightKeywords(task_reward_1, App.getResColor(R.color.color_F62C28), cashText);
                        }
                    }
                }, e -> ToastUtils.showError(e));

        disposables.add(s);
    }

    /**
     * With boxes left, the chest is shown and its float started after 3 seconds; otherwise it is
     * hidden at once and the float stopped.
     */
    private void refreshFloatChest() {
        if (homeData != null && homeData.box_count > 0) {
            float_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float_chest.setVisibility(View.VISIBLE);
                    float_view.start();
                }
            }, 3000);
        } else {
            float_chest.setVisibility(View.INVISIBLE);
            float_view.stop();
        }
    }

    /**
     * Used when a float_box reward arrives; the chest comes back only through refreshFloatChest
     * after the respawn timer.
     */
    private void hideFloatChest() {
        float_chest.setVisibility(View.INVISIBLE);
        float_view.stop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before ButterKnife has bound the views.
        if (float_view != null) {
            float_view.stop();
        }
    }

    /**
     * Unlocks a plot on the server. The callback runs only on success, so a failed unlock in guide
     * step 1 never opens step 2.
     */
    private void unlockLand(int landId, Runnable callback) {
        Disposable s = ApiClient.api.service()
                .unlockLand(String.valueOf(landId))
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(response -> onUnlockDone(callback, response), e -> showUnlockError(e));
        disposables.add(s);
    }

    /**
     * The reload is only started here; the callback runs right away, before the new home data
     * arrives.
     */
    private void onUnlockDone(Runnable callback, ResponseModel response) throws Exception {
        loadHomeData();
        if (callback != null) {
            callback.run();
        }
    }

    private static void showUnlockError(Throwable e) throws Exception {
        ToastUtils.showError(e);
    }

    /**
     * Sends reportLandTrouble for the plot and reloads home data when it succeeds; called from the
     * random timer in bindLandView.
     */
    private void requestAndRefresh(int id) {
        Disposable s = ApiClient.api.service()
                .reportLandTrouble(String.valueOf(id))
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(response -> onRefreshDone(response), e -> ToastUtils.showError(e));
        disposables.add(s);
    }

    private void onRefreshDone(ResponseModel response) throws Exception {
        loadHomeData();
    }

    /**
     * Calls the quickenLand endpoint, despite this method's name; on success the plot plays its
     * sparkle animation and the callback runs, and on failure only a toast is shown.
     */
    private void harvestLand(int landId, Runnable callback) {
        Disposable s = ApiClient.api.service()
                .quickenLand(String.valueOf(landId))
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(response -> onHarvestDone(landId, callback, response), e -> showHarvestError(e));
        disposables.add(s);
    }

    /**
     * The sparkle is looked up by id in area_frame, so landId must belong to a bound plot view.
     */
    private void onHarvestDone(int landId, Runnable callback, ResponseModel response) throws Exception {
        loadHomeData();
        playBulingAnimation(area_frame.findViewById(landId), null);
        if (callback != null) {
            callback.run();
        }
    }

    private static void showHarvestError(Throwable e) throws Exception {
        ToastUtils.showError(e);
    }

    /**
     * Sends the harvestLand endpoint with the plot view's id, so the view passed in must be a plot
     * bound by bindLandView.
     */
    private void collectProduct(View view) {
        Disposable s = ApiClient.api.service()
                .harvestLand(String.valueOf(view.getId()))
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(response -> showCollectReward(view, response), e -> showCollectError(e));
        disposables.add(s);
    }

    /**
     * Fills the plot's reward badge from the current homeData, not the server response, then plays
     * sparkle, sound, the rising badge and twenty flying coins. A fresh home reload starts only
     * when the badge animation ends.
     */
    private void showCollectReward(View view, ResponseModel response) throws Exception {
        View rewardLayout = view.findViewById(R.id.reward_layout);
        ImageView shanpinView = view.findViewById(R.id.shanpin_small);
        TextView goldCountView = view.findViewById(R.id.gold_count);
        shanpinView.setImageResource(HomeDataConfig.getWuPinDrawable(view.getId()));
        if (homeData != null) {
            // hav_gold comes from the data loaded before this collection, since the reload happens
            // later.
            goldCountView.setText(String.valueOf(homeData.land(view.getId()).hav_gold));
        }
        playBulingAnimation(view, new Runnable() {
            @Override
            public void run() {
                MediaPlayerHelper.getInstance().playRawResource(R.raw.golden);
                // The badge rises by the plot's height minus its own height; see floatUpAndFade.
                floatUpAndFade(rewardLayout, view.getHeight(), new Runnable() {
                    @Override
                    public void run() {
                        reloadHome();
                    }
                });
                // Twenty icons start 100ms apart, the last at 1900ms, and each flies for 1500ms,
                // so the stream ends about 3.4 seconds after the sparkle.
                for (int i = 0; i < 20; i++) {
                    root_view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flyGoldIcon(view.getHeight(), HomeDataConfig.getMargin(view.getId())[0], HomeDataConfig.getMargin(view.getId())[1]);
                        }
                    }, i * 100);
                }
            }

            private void reloadHome() {
                loadHomeData();
            }
        });
    }

    private static void showCollectError(Throwable e) throws Exception {
        ToastUtils.showError(e);
    }


    /**
     * Updates avatar, gold and speed counters, then binds all nine plots with ids 2001 to 2009
     * using each plot's design margins.
     */
    private void refreshHomeUi(HomeData homeData) {
        ImageLoaderHelper.getInstance().displayImage(user_avatar, homeData.image);
        user_gold.setText(StringUtils.formatNumber(homeData.gold));
        small_rocket.setText(StringUtils.formatNumber(homeData.speeds));

        // filterLand is called before the homeData.land(...) lookups below.
        homeData.filterLand();
        // Counts down from 2009, so on the first build plot 2001 is added last and draws above the
        // others in the FrameLayout.
        for (int i = 0; i < 9; i++) {
            int landId = 2009 - i;
            HomeData.UserLand land = homeData.land(landId);
            // The pair is read as design units: the first is scaled by screen width / 360, the
            // second by land height / 640.
            int[] margin = HomeDataConfig.getMargin(landId);
            bindLandView(landId, land, margin[0], margin[1]);
        }
    }

    /**
     * Guide steps 1 to 4 all highlight the plot tagged 2001, and each stores its flag in onShown.
     * Once a step's flag is set, it is skipped, and the next step runs directly only when no guide
     * is active in this session.
     */
    public void showGuideStep1() {
        if (!SP2Util.getBoolean("show_guide_view1", false)) {
            GuideBuilder builder1 = new GuideBuilder();
            // findViewWithTag(2001) needs plot 2001 to be bound already, which loadHomeData
            // ensures by calling refreshHomeUi first.
            builder1.setTarget(area_frame.findViewWithTag(2001))
                    .setMaskAlpha(150)
                    .setHighlightPadding(20)
                    .setHighlightCorner(10);
            final GuideFingerComponent finger = new GuideFingerComponent();
            builder1.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                    SP2Util.putBoolean("show_guide_view1", true);
                    finger.startAnimation();
                }

                @Override
                public void onDismissed() {
                    // Dismissing this step performs the real unlock of plot 2001; the finger stops
                    // and step 2 opens only after the server confirms it.
                    unlockLand(2001, new Runnable() {
                        @Override
                        public void run() {
                            finger.stopAnimation();
                            showGuideStep2();
                        }
                    });
                }
            });
            GuideComponent1 component1 = new GuideComponent1("请先解锁店铺，才能生产商品");
            builder1.addComponent(component1);
            builder1.addComponent(finger);

            builder1.build().show(getActivity());
        } else if (!guideActive) {
            showGuideStep2();
        }
    }

    /**
     * The runnable holds the move to step 3 so that both the dismiss path and the skip path reach
     * it in the same way.
     */
    public void showGuideStep2() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Step 3 opens 300ms after the runnable runs, posted on plot 2001's view.
                area_frame.findViewWithTag(2001).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuideStep3();
                    }
                }, 300);
            }
        };
        if (!SP2Util.getBoolean("show_guide_view2", false)) {
            GuideBuilder builder2 = new GuideBuilder();
            builder2.setTarget(area_frame.findViewWithTag(2001))
                    .setMaskAlpha(150)
                    .setHighlightPadding(20)
                    .setHighlightCorner(10);
            final GuideFingerComponent finger = new GuideFingerComponent();
            builder2.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                    SP2Util.putBoolean("show_guide_view2", true);
                    finger.startAnimation();
                }

                @Override
                public void onDismissed() {
                    finger.stopAnimation();
                    // Opens the produce dialog for plot 2001 with the value "5" and the guide flag
                    // true; home data is reloaded and step 3 scheduled when the dialog runs its
                    // callback.
                    CustomDialog.create(getActivity()).showProduceGrain(2001, String.valueOf(5), true, new Runnable() {
                        @Override
                        public void run() {
                            loadHomeData();
                            runnable.run();
                        }
                    });
                }
            });
            GuideComponent1 component2 = new GuideComponent1("解锁成功，开始生产商品吧");
            builder2.addComponent(component2);
            builder2.addComponent(finger);

            builder2.build().show(getActivity());
        } else if (!guideActive) {
            runnable.run();
        }
    }

    /**
     * Dismissing this step sends the quickenLand request for plot 2001, and step 4 opens only when
     * it succeeds.
     */
    public void showGuideStep3() {
        if (!SP2Util.getBoolean("show_guide_view3", false)) {
            GuideBuilder builder3 = new GuideBuilder();
            builder3.setTarget(area_frame.findViewWithTag(2001))
                    .setMaskAlpha(150)
                    .setHighlightPadding(20)
                    .setHighlightCorner(10);
            final GuideFingerComponent finger = new GuideFingerComponent();
            builder3.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                    SP2Util.putBoolean("show_guide_view3", true);
                    finger.startAnimation();
                }

                @Override
                public void onDismissed() {
                    finger.stopAnimation();
                    harvestLand(2001, new Runnable() {
                        @Override
                        public void run() {
                            showGuideStep4();
                        }
                    });
                }
            });
            GuideComponent1 component3 = new GuideComponent1("生产的速度有点慢哦，使用加速器，\n 试试加速");
            builder3.addComponent(component3);
            builder3.addComponent(finger);

            builder3.build().show(getActivity());
        } else if (!guideActive) {
            showGuideStep4();
        }
    }

    /**
     * Unlike the other steps, this one adds GuideComponent3 next to the text and finger.
     */
    public void showGuideStep4() {
        if (!SP2Util.getBoolean("show_guide_view4", false)) {

            GuideBuilder builder4 = new GuideBuilder();
            builder4.setTarget(area_frame.findViewWithTag(2001))
                    .setMaskAlpha(150)
                    .setHighlightPadding(20)
                    .setHighlightCorner(10);
            final GuideFingerComponent finger = new GuideFingerComponent();
            builder4.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                    SP2Util.putBoolean("show_guide_view4", true);
                    finger.startAnimation();
                }

                @Override
                public void onDismissed() {
                    finger.stopAnimation();

                    // The collect request and its animations run in the background while step 5
                    // opens at once, without waiting for the result.
                    collectProduct(area_frame.findViewWithTag(2001));

                    showGuideStep5();
                }
            });
            GuideComponent1 component4 = new GuideComponent1("生产完成，可以收获商品啦");
            builder4.addComponent(component4);
            builder4.addComponent(finger);
            builder4.addComponent(new GuideComponent3());
            builder4.build().show(getActivity());

        } else if (!guideActive) {
            showGuideStep5();
        }
    }

    /**
     * The last step highlights the shop button with highlight style 1 and opens the sell dialog
     * when dismissed. It has no skip branch, so the chain ends here once flag 5 is set.
     */
    public void showGuideStep5() {
        if (!SP2Util.getBoolean("show_guide_view5", false)) {
            GuideBuilder builder5 = new GuideBuilder();
            builder5.setTarget(shop)
                    .setMaskAlpha(150)
                    .setHighlightCorner(10)
                    .setHighlightStyle(1);
            final GuideFingerComponent finger = new GuideFingerComponent();
            builder5.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                    SP2Util.putBoolean("show_guide_view5", true);
                    finger.startAnimation();
                }

                @Override
                public void onDismissed() {
                    finger.stopAnimation();

                    showSellDialog(true);
                }
            });
            GuideComponent2 component5 = new GuideComponent2("商品到手，可以在店铺，进行售卖");
            builder5.addComponent(component5);
            builder5.addComponent(finger);

            builder5.build().show(getActivity());
        }
    }

    /**
     * Running bobbing animators, keyed by the Integer tag of the floating view they move, so a
     * rebind can cancel the old animator before starting a new one.
     */
    HashMap<Integer, ObjectAnimator> animators = new HashMap<>();

    /**
     * One dispatcher for the decoration (1001), the ship (1002), the plots (2001–2009) and the
     * bound buttons, switching on the tapped view's id.
     */
    private BGAOnNoDoubleClickListener clickListener = new BGAOnNoDoubleClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                // Fetches the warehouse notice and shows its "items" string in a dialog.
                case 1001: {
                    Disposable s = ApiClient.api.service()
                            .getWarehouse()
                            .compose(RxSchedulers.mainThreadTransformer())
                            .subscribe(new Consumer<ResponseBody>() {
                                @Override
                                public void accept(ResponseBody resBody) throws Exception {

                                    Map map = JsonUtils.toMap(resBody.string());
                                    String notice = (String) map.get("items");
                                    CustomDialog.create(getActivity()).showWarehouse(notice);
                                }
                            }, e -> ToastUtils.showError(e));
                    disposables.add(s);
                    break;
                }
                case 1002:
                    CustomDialog.create(getActivity()).showShip();
                    break;
                case R.id.float_chest:
                    CustomDialog.create(getActivity()).showFloatBox();
                    break;
                case R.id.user_avatar:
                    MoreActivity.startFragmentActivity(getActivity(), new SettingFragment());
                    break;
                case R.id.sign_make_money:
                    MoreActivity.startFragmentActivity(getActivity(), new DakaFragment());
                    break;
                case R.id.daily_fenhong:
                    MyFragment.openUrl(getActivity(), NetWorkConfig.bonusUrl);
                    break;
                // The withdraw area and the shop area both open the sell dialog in sell mode.
                case R.id.withdraw_layout:
                case R.id.shop_layout:
                    showSellDialog(true);
                    break;
                // The list is nested: "items" is a JSON string whose object holds "task_list",
                // itself parsed as a list of DailyTask.
                case R.id.daily_task: {
                    Disposable s = ApiClient.api.service()
                            .getDailyTaskList()
                            .compose(RxSchedulers.mainThreadTransformer())
                            .subscribe(new Consumer<ResponseBody>() {
                                @Override
                                public void accept(ResponseBody responseBody) throws Exception {
                                    JSONObject jsonObject = new JSONObject(responseBody.string());
                                    String items = jsonObject.optString("items");
                                    JSONObject itemsObject = new JSONObject(items);
                                    String task_list = itemsObject.optString("task_list");
                                    ArrayList<DailyTask> taskList = JsonUtils.parseList(task_list, DailyTask.class);

                                    DailyTaskDialog dailyTaskDialog = new DailyTaskDialog(getContext(), taskList);
                                    dailyTaskDialog.setOnDismissListener(new PopOnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Reapplies the full-screen bar setup once the popup
                                            // closes.
                                            setupImmersionBar();
                                        }
                                    });
                                    new XPopup.Builder(getContext())
                                            .asCustom(dailyTaskDialog)
                                            .show();
                                }
                            }, e -> ToastUtils.showError(e));
                    disposables.add(s);
                    break;
                }
                case R.id.luck_task: {
                    Disposable s = ApiClient.api.service()
                            .getLuckyTaskList()
                            .compose(RxSchedulers.mainThreadTransformer())
                            .subscribe(new Consumer<ResponseBody>() {
                                @Override
                                public void accept(ResponseBody responseBody) throws Exception {
                                    JSONObject jsonObject = new JSONObject(responseBody.string());
                                    String items = jsonObject.optString("items");
                                    LuckTask luckTask = JsonUtils.fromJson(items, LuckTask.class);
                                    LuckTaskDialog luckTaskDialog = new LuckTaskDialog(getContext(), luckTask);
                                    luckTaskDialog.setOnDismissListener(new PopOnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            setupImmersionBar();
                                        }
                                    });
                                    new XPopup.Builder(getContext())
                                            .asCustom(luckTaskDialog)
                                            .show();
                                }
                            }, e -> ToastUtils.showError(e));
                    disposables.add(s);
                    break;
                }
                // Passes the current rocket_count; a tap before home data has loaded does nothing.
                case R.id.overall_accelerate: {
                    if (homeData != null) {
                        CustomDialog.create(getActivity())
                                .showAllAccelerate(homeData.rocket_count);
                    }
                    break;
                }
                case 2001:
                case 2002:
                case 2003:
                case 2004:
                case 2005:
                case 2006:
                case 2007:
                case 2008:
                case 2009:
                    if (homeData != null) {
                        // Only the next plot to unlock responds to an unlock tap; other locked
                        // plots, whose land lookup returns null, ignore the tap.
                        if (homeData.next_unlock_land == view.getId()) {//解锁
                            // The price is the plot's configured text parsed to an int: with gold
                            // 800 and a price of "1000", the coin-lack dialog opens instead of the
                            // unlock request.
                            if (homeData.gold >= BaseDataParse.parseInt(HomeDataConfig.getShopGold(view.getId()))) {
                                unlockLand(view.getId(), null);
                            } else {
                                CustomDialog.create(getActivity()).showCoinLack();
                            }
                        } else if (homeData.land(view.getId()) != null) {
                            HomeData.UserLand userLand = homeData.land(view.getId());
                            // The plot's status picks the action: 100 opens the produce dialog,
                            // 200 accelerates, 201 opens the maintenance dialog and 300 collects;
                            // other values do nothing.
                            if (userLand.status == 100) {
                                CustomDialog.create(getActivity()).showProduceGrain(view.getId(), String.valueOf(userLand.pro_gold), false, new Runnable() {
                                    @Override
                                    public void run() {
                                        loadHomeData();
                                    }
                                });
                            } else if (userLand.status == 200) {//加速器加速
                                // With no speeds left, the small accelerate dialog opens with the
                                // free count; with, say, 3 left, the quickenLand request is sent
                                // directly.
                                if (homeData.speeds <= 0) {
                                    CustomDialog.create(getActivity()).showSmallAccelerate(view.getId(), homeData.free_quicken_count);
                                } else {
                                    harvestLand(view.getId(), null);
                                }
                            } else if (userLand.status == 201) {//维护中
                                CustomDialog.create(getActivity()).showMaintain(view.getId());
                            } else if (userLand.status == 300) {//收获商品
                                collectProduct(view);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * At most one per-second countdown per plot id, because bindLandView cancels the old entry
     * before storing a new one.
     */
    HashMap<Integer, Disposable> countdownSubscriptions = new HashMap<>();

    /**
     * Disposes and forgets the plot's countdown; an id with no entry is a no-op.
     */
    public void cancelCountdown(int landId) {
        Disposable subscription = countdownSubscriptions.get(landId);
        if (subscription != null) {
            subscription.dispose();
            countdownSubscriptions.remove(landId);
        }
    }

    /**
     * Builds an ImageView of the given resource, width dp square, with the same margin scaling as
     * the plots, and wires it to clickListener under its id.
     */
    private void addDecoration(int landId, int width, int res, int margin_start, int margin_bottom) {
        ImageView decoration = area_frame.findViewById(landId);
        if (decoration == null) {
            decoration = new ImageView(getContext());
            decoration.setImageResource(res);
            decoration.setId(landId);
            decoration.setOnClickListener(clickListener);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int land_h = (int) (App.screenWidth * 1920f / 1080f);
            lp.leftMargin = (int) (App.screenWidth * margin_start / 360f);
            lp.bottomMargin = land_h * margin_bottom / 640;
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            lp.height = UnitUtils.dpToPx(getActivity(), width);
            lp.width = UnitUtils.dpToPx(getActivity(), width);
            decoration.setLayoutParams(lp);
        }
        area_frame.addView(decoration);
    }

    /**
     * Finds the plot view by id, or inflates and positions a new one, then redraws it for the
     * land's state and returns it. The id is assigned only at the end, so the first lookup for a
     * plot always misses.
     */
    private View bindLandView(int landId, HomeData.UserLand land, int margin_start, int margin_bottom) {
        View landView = area_frame.findViewById(landId);
        if (landView == null) {
            landView = LayoutInflater.from(getContext()).inflate(R.layout.item_area, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int land_h = (int) (App.screenWidth * 1920f / 1080f);
            lp.leftMargin = (int) (App.screenWidth * margin_start / 360f);
            lp.bottomMargin = land_h * margin_bottom / 640;
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            landView.setLayoutParams(lp);
            area_frame.addView(landView);
        }

        ImageView jianzhu = landView.findViewById(R.id.area_house);
        View float_view = landView.findViewById(R.id.float_view);
        View reward_layout = landView.findViewById(R.id.reward_layout);
        // The floating child's tag is the plot id plus 1000 (plot 2001 gives 3001); startBobbing
        // and the animators map key on it, so it must be set before startBobbing runs.
        float_view.setTag(landId + 1000);
        View unlock_layout = landView.findViewById(R.id.unlock_layout);
        TextView unlock_shop_name = landView.findViewById(R.id.unlock_shop_name);
        TextView unlock_shop_gold = landView.findViewById(R.id.unlock_shop_gold);
        // No land entry means a locked plot; the unlock panel with name and price appears only on
        // homeData.next_unlock_land.
        if (land == null) {
            jianzhu.setImageResource(R.drawable.suoding);
            float_view.setVisibility(View.INVISIBLE);
            if (landId == homeData.next_unlock_land) {
                unlock_layout.setVisibility(View.VISIBLE);
                unlock_shop_name.setText(HomeDataConfig.getShopName(landId));
                unlock_shop_gold.setText(HomeDataConfig.getShopGold(landId));
            } else {
                unlock_layout.setVisibility(View.INVISIBLE);
            }
        } else {
            jianzhu.setImageResource(HomeDataConfig.getJianZhuDrawable(landId));

            float_view.setVisibility(View.VISIBLE);
            unlock_layout.setVisibility(View.INVISIBLE);

            ImageView product_img = landView.findViewById(R.id.product_img);
            TextView product_state_txt = landView.findViewById(R.id.product_state_txt);
            final View product_state_stop = landView.findViewById(R.id.product_state_stop);
            ViewGroup progress_bar_layout = landView.findViewById(R.id.progress_bar_layout);
            ProgressBar progress_bar = landView.findViewById(R.id.progress_bar);
            TextView progress_text = landView.findViewById(R.id.progress_text);

            // Restarts bobbing on every rebind, cancelling the previous animator for the same tag.
            startBobbing(float_view);
            progress_bar_layout.setVisibility(View.GONE);
            product_state_stop.setVisibility(View.INVISIBLE);

            if (land.status == 100) {
                product_state_txt.setVisibility(View.VISIBLE);
                product_state_txt.setText("生产");
                product_img.setImageResource(HomeDataConfig.getWuPinDrawable(landId));
            } else if (land.status == 200) {
                product_state_txt.setVisibility(View.GONE);
                product_img.setImageResource(R.drawable.icon_rocket);

                progress_bar_layout.setVisibility(View.VISIBLE);

                progress_bar.setMax(land.count_down);
                progress_text.setText(DateUtils.formatCountdown(land.count_down));

                cancelCountdown(landId);
                Disposable subscription = Observable.interval(1, TimeUnit.SECONDS)
                        .compose(RxSchedulers.mainThreadTransformer())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // The first tick comes after one second with aLong 0. With
                                // count_down 10, ticks 0 to 9 advance the bar, and at tick 10
                                // remaining hits 0, which reloads home data and cancels this
                                // countdown.
                                long remaining = land.count_down - aLong;
                                if (remaining > 0) {
                                    progress_bar.setProgress((int) (aLong - 0));
                                    progress_text.setText(DateUtils.formatCountdown(remaining));
                                } else {
                                    loadHomeData();
                                    cancelCountdown(landId);
                                }
                            }
                        });
                countdownSubscriptions.put(landId, subscription);

                //按 10:85 的权重随机决定是否请求刷新
                Disposable timer = Observable.timer(5, TimeUnit.SECONDS)
                        .compose(RxSchedulers.mainThreadTransformer())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // Fires once 5 seconds after the bind; if the weighted draw
                                // returns 1, the plot is reported through requestAndRefresh, which
                                // reloads home data. Each rebind of a plot in this state schedules
                                // another such timer.
                                List<Pair<Integer, Integer>> pairs = new ArrayList<>();
                                pairs.add(new Pair<>(1, 10));
                                pairs.add(new Pair<>(2, 85));
                                WeightRandom<Integer> random = new WeightRandom<>(pairs);
                                int r = random.next();
                                if (r == 1) {
                                    requestAndRefresh(landId);
                                }
                            }
                        });
                disposables.add(timer);

            } else if (land.status == 201) {//维护中
                // The stop marker replaces the status text while the plot shows the maintenance
                // image.
                product_state_stop.setVisibility(View.VISIBLE);
                product_state_txt.setVisibility(View.GONE);
                product_img.setImageResource(R.drawable.wupin_10);
            } else if (land.status == 300) {//收获商品
                product_img.setImageResource(HomeDataConfig.getWuPinDrawable(landId));
                product_state_txt.setVisibility(View.GONE);
            }
        }
        // The id drives clickListener's switch and the reuse lookup above; the tag is what the
        // guide steps find with findViewWithTag.
        landView.setId(landId);
        landView.setTag(landId);
        landView.setOnClickListener(clickListener);
        return landView;
    }


    /**
     * Binds the ship under id 1002, its float tagged 2002. The float is hidden and its animator
     * cancelled first, then shown and bobbed again only while boat_count is above 0.
     */
    private void addShipView(int landId, int width, int res, int margin_start, int margin_bottom) {
        shipView = area_frame.findViewById(landId);
        if (shipView == null) {
            shipView = LayoutInflater.from(getContext()).inflate(R.layout.item_ship, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int land_h = (int) (App.screenWidth * 1920f / 1080f);
            lp.leftMargin = (int) (App.screenWidth * margin_start / 360f);
            lp.bottomMargin = land_h * margin_bottom / 640;
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            shipView.setLayoutParams(lp);
            shipView.setId(landId);
            area_frame.addView(shipView);
        }
        View float_view = shipView.findViewById(R.id.float_view);
        float_view.setTag(landId + 1000);
        float_view.setVisibility(View.INVISIBLE);

        ObjectAnimator animator = animators.get(float_view.getTag());
        if (animator != null) {
            animator.cancel();
        }

        if (homeData != null && homeData.boat_count > 0) {
            float_view.setVisibility(View.VISIBLE);
            startBobbing(float_view);
        }
        shipView.setOnClickListener(clickListener);
    }

    /**
     * Hides the ship's float and stops its bobbing; it does nothing before addShipView has run.
     */
    private void hideShipFloat() {
        if (shipView != null) {
            View float_view = shipView.findViewById(R.id.float_view);
            float_view.setVisibility(View.INVISIBLE);

            ObjectAnimator animator = animators.get(float_view.getTag());
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    /**
     * The view's tag must be an Integer, since the animator is stored under a cast tag. The view
     * swings between -5dp and +5dp on translationY, forever, reversing each cycle.
     */
    private void startBobbing(View v) {
        ObjectAnimator animator = animators.get(v.getTag());
        if (animator != null) {
            animator.cancel();
        }

        float amplitude = UnitUtils.dpToPx(App.getAppContext(), 5);
        animator = ObjectAnimator.ofFloat(v, "translationY", -amplitude, amplitude, -amplitude);
        // The random 2000–2499ms period keeps neighbouring floats from moving in step.
        long duration = 2000 + (new Random().nextInt(500));
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        animators.put((Integer) v.getTag(), animator);
    }

    /**
     * Moves the view up from 0 to view height minus dst while fading out over 1.5 seconds. With
     * dst 300 and a 60-pixel view it ends at -240, then it is hidden and the callback runs.
     */
    private void floatUpAndFade(final View view, int dst, final Runnable onAnimationEnd) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view,
                "translationY",
                new float[]{0f, -dst + view.getHeight()});
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view,
                "alpha",
                new float[]{1f, 0f});
        animatorSet.setDuration(1500);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(translationY, alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);
                // Runs without a null check, so callers must always pass a Runnable.
                onAnimationEnd.run();
            }
        });
        view.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    /**
     * Adds a 21dp coin to the chest group, placed from the plot's design margins and lifted by
     * part of the plot height, then slides it toward user_gold over 1.5 seconds and removes it.
     */
    private void flyGoldIcon(int offset, int leftMargin, int bottomMargin) {
        final ImageView iconView = new ImageView(getActivity());
        iconView.setImageResource(R.drawable.icon_gold);
        int w = UnitUtils.dpToPx(getActivity(), 21);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, w);
        int land_h = (int) (App.screenWidth * 1920f / 1080f);
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        int lm = (int) (App.screenWidth * leftMargin / 360f);
        final int bm = land_h * bottomMargin / 640;
        // The start point is pushed into the plot: with a 240-pixel plot, 100 pixels right (240 ×
        // 5 / 12) and 160 up (240 × 2 / 3).
        lp.setMargins(lm + offset * 5 / 12, 0, 0, bm + offset * 2 / 3);
        iconView.setLayoutParams(lp);
        float_view.addView(iconView);

        int[] xy = new int[2];
        // Window coordinates of the gold label, used as the flight target.
        user_gold.getLocationInWindow(xy);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(iconView,
                "translationX",
                new float[]{0f, xy[0] - lp.leftMargin + UnitUtils.dpToPx(getActivity(), 4)});
        ObjectAnimator translationY = ObjectAnimator.ofFloat(iconView,
                "translationY",
                new float[]{0f, -(App.screenHeight - lp.bottomMargin - xy[1] - user_gold.getHeight() / 4)});
        animatorSet.setDuration(1500);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(translationX, translationY);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                float_view.removeView(iconView);
            }
        });
        animatorSet.start();
    }


    /**
     * Fetches the store and hands its "items" JSON string to the shop dialog; isSell is only
     * passed through, and every caller here passes true.
     */
    private void showSellDialog(final boolean isSell) {
        Disposable s = ApiClient.api.service()
                .getSellStore()
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        Map resMap = JsonUtils.toMap(responseBody.string());
                        String items = (String) resMap.get("items");
                        CustomDialog.create(getActivity()).showShop(items, isSell);
                    }
                }, e -> ToastUtils.showError(e));
        disposables.add(s);
    }


    /**
     * Pauses only the secondary player and Glide image requests.
     */
    @Override
    public void onPause() {
        super.onPause();
        MediaPlayerHelper.getSecondaryInstance().pause();
        Glide.with(this).pauseRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes looping background music only when the preference is on; the primary player is
        // left untouched.
        if (musicOn) {
            MediaPlayerHelper.getSecondaryInstance().playRawResourceLooped(R.raw.bgm_0, true);
        }
        Glide.with(this).resumeRequests();
    }

    /**
     * Otto handlers for the bus: refreshes of user info, sell info and task results.
     */
    @Subscribe
    public void onRefreshUserInfoEvent(RefreshUserInfoEvent event) {
        loadHomeData();
    }

    @Subscribe
    public void onRefreshSellInfoEvent(RefreshSellInfoEvent event) {
        loadShopItems();
    }

    @Subscribe
    public void onRefreshTaskEvent(RefreshTaskEvent event) {
        // A free acceleration plays the sparkle on the plot whose id the event carries; that view
        // must exist in area_frame.
        if ("free_quicken".equals(event.type)) {
            View land = area_frame.findViewById(event.land_id);
            playBulingAnimation(land, null);
        } else if ("float_box".equals(event.type) ||
                "float_ship".equals(event.type) ||
                "lucky_task_video".equals(event.type)) {
            CustomDialog.create(getActivity()).showRewardResult(event.items);


            // After a chest or ship reward, that float is hidden and rebound once
            // homeData.boat_countdown seconds pass; for the chest, refreshFloatChest adds its own
            // 3-second delay before showing.
            if ("float_box".equals(event.type) && homeData != null) {
                hideFloatChest();
                Disposable s = Observable.timer(homeData.boat_countdown, TimeUnit.SECONDS)
                        .compose(RxSchedulers.mainThreadTransformer())
                        .subscribe(aLong -> onFloatBoxTimer(aLong));
                disposables.add(s);
            } else if ("float_ship".equals(event.type) && homeData != null) {
                hideShipFloat();
                Disposable s = Observable.timer(homeData.boat_countdown, TimeUnit.SECONDS)
                        .compose(RxSchedulers.mainThreadTransformer())
                        .subscribe(aLong -> onFloatShipTimer(aLong));
                disposables.add(s);
            }
        }
    }

    private void onFloatBoxTimer(Long aLong) throws Exception {
        refreshFloatChest();
    }

    private void onFloatShipTimer(Long aLong) throws Exception {
        addBoatView();
    }

    /**
     * Plays the sparkle sound and the plot's Lottie animation, hides it when done and then runs
     * the optional callback. The view passed in must contain a view with id buling.
     */
    private void playBulingAnimation(View land, Runnable onAnimationEnd) {
        MediaPlayerHelper.getSecondaryInstance().playRawResource(R.raw.buling);
        LottieAnimationView lottieAnimationView = land.findViewById(R.id.buling);
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.playAnimation();
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lottieAnimationView.setVisibility(View.GONE);
                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }
        });
    }

    /**
     * The key must be JSON object text, because onCashOutDone parses it for "cash_type", and
     * onFinish must be non-null. The subscription is not stored in any disposables collection.
     */
    public static void requestCashOut(final Activity activity, final String key, final Runnable onFinish) {
        // Static, so dialogs can call it with any Activity. The key is sent URL-safe on a single
        // line.
        ApiClient.api.service()
                .cashAction(new String(Base64.encode(key.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)))
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(r -> onCashOutDone(key, onFinish, (ResponseModel) r), e -> showCashOutError(e));
    }

    /**
     * After the toast, it posts RefreshSellInfoEvent, which this fragment answers by reloading the
     * shop rows, then runs onFinish.
     */
    private static void onCashOutDone(final String key, final Runnable onFinish, ResponseModel r) throws Exception {
        // Only the cash_type "sell_cash" counts as a sale. Any other type shows the withdrawal toast.
        if ("sell_cash".equals(new JSONObject(key).optString("cash_type"))) {
            ToastUtils.postToast("售卖成功");
        } else {
            ToastUtils.postToast("提现成功");
        }
        BusProvider.post(new RefreshSellInfoEvent());
        onFinish.run();
    }

    private static void showCashOutError(Throwable e) throws Exception {
        ToastUtils.showError(e);
    }


}
