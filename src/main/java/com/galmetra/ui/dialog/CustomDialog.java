/*
 * Builds and shows the app's pop-up dialogs: loading, login, onboarding, rewards, warehouse,
 * production, acceleration, shop and privacy consent. Each instance method calls showLayout, which
 * inflates a layout into a new Dialog stored in the single dialog field, then sizes the window,
 * wires its views and shows it. Buttons either dismiss through dismissDialog, call the backend
 * through ApiClient with main-thread Rx scheduling, or hand a JSON task description to
 * RewardVideoAdManager so a reward video plays first. Because every show method overwrites the one
 * dialog field, an instance should hold one dialog at a time, and dismissDialog always acts on the
 * latest. The two static helpers build the WeChat login dialog on their own, without that field.
 */
package com.galmetra.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.galmetra.ActivityManager;
import com.galmetra.App;
import com.galmetra.activity.MoreActivity;
import com.galmetra.adapter.recycler.WareHouseAdapter;
import com.galmetra.adapter.recycler.WithdrawShopAdapter;
import com.galmetra.bean.HomeDataConfig;
import com.galmetra.bean.SubmitResponse;
import com.galmetra.bean.WareHouseItem;
import com.galmetra.bean.WithdrawShopItem;
import com.galmetra.bean.ad.AdPosition;
import com.galmetra.control.util.InputMethodUtils;
import com.galmetra.control.util.UnitUtils;
import com.galmetra.helper.RewardVideoAdManager;
import com.galmetra.helper.WeixinLoginHelper;
import com.galmetra.listener.DialogCallBackListener;
import com.galmetra.network.ApiClient;
import com.galmetra.network.NetWorkConfig;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.action.Action0;
import com.galmetra.network.model.BaseResponseModel;
import com.galmetra.network.model.ResponseModel;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.ui.TownPage;
import com.galmetra.ui.WebViewFragment;
import com.galmetra.ui.WithDrawRecordFragment;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.SP2Util;
import com.galmetra.utils.StringUtils;
import com.galmetra.utils.TextFontUtils;
import com.galmetra.utils.ToastUtils;
import com.galmetra.warmtown.R;
import com.galmetra.widget.CommonItemDecoration;
import com.galmetra.widget.SwitchView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory-created holder of one dialog at a time; get instances through create and call exactly
 * one show method per dialog, then dismissDialog to close it.
 */
public class CustomDialog {

    Disposable disposable;
    /**
     * Host context; most handlers cast it to Activity, so callers must pass an Activity for those
     * paths to work.
     */
    private final Context context;
    /**
     * Latest dialog built by createDialog; replaced on every show call and read by dismissDialog.
     */
    private Dialog dialog;
    private float widthRatio = 0.6026666666666667f;
    private int padding = 8;

    private CustomDialog(Context context) {
        this.context = context;
    }

    /**
     * The constructor is private, so this is the only way to get an instance; no dialog exists
     * until a show method runs.
     */
    public static CustomDialog create(Context context) {
        return new CustomDialog(context);
    }

    /**
     * Every instance show method goes through here, so they all share the dialog_Theme style and
     * the close-button wiring in createDialog.
     */
    private void showLayout(int id) {
        createDialog(id, R.style.dialog_Theme);
    }


    /**
     * With a null context nothing is built and the field keeps its old value, which for a fresh
     * instance is null; that is why each show method checks dialog for null right after this call.
     * Width is set to full width here and later narrowed by most callers.
     */
    private void createDialog(int id, int style) {
        if (context == null) return;

        dialog = new Dialog(context, style);
        dialog.setContentView(id);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The cast fails for a non-Activity context, and the catch lets the dialog still be built
        // without the full-screen bar setup. This registration is released again in dismissDialog.
        try {
            ImmersionBar.with((Activity) context, dialog).fullScreen(true).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Layouts that contain an iv_close view get a close button for free; layouts without one
        // are left alone.
        View closeView = dialog.findViewById(R.id.iv_close);

        if (closeView != null) {
            closeView.setOnClickListener(this::onCloseClick);
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    /**
     * Static and independent of the dialog field, so the caller must keep the returned Dialog to
     * dismiss it. Back press and outside touches both close it.
     */
    public static Dialog showWechatLogin(final Activity activity) {

        final Dialog dialog = new Dialog(activity, R.style.BaseDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.wx_login_dialog);


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        // Each tap builds a new WeixinLoginHelper, so repeated taps start repeated login attempts.
        dialog.findViewById(R.id.ib_wx_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeixinLoginHelper weixinLoginHelper = new WeixinLoginHelper(activity);
                weixinLoginHelper.login();
            }
        });
        // The rules text must exist in wx_login_dialog, or findViewById returns null and
        // setupUserRules fails.
        setupUserRules(activity, dialog.findViewById(R.id.tv_user_rules));
        dialog.show();

        return dialog;
    }


    /**
     * Builds the line intro + privacy link + "and" text + agreement link from string resources.
     * Each link is a full-length ClickableSpan that opens WebViewFragment on its URL from
     * NetWorkConfig. The pieces are appended to any text already in the view, so calling this
     * twice on one view would duplicate them.
     */
    private static void setupUserRules(final Context context, TextView userRulesView) {
        SpannableString intro = new SpannableString(context.getResources().getString(R.string.login_protected_desc));
        SpannableString andText = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString privacyLink = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        privacyLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", NetWorkConfig.privacyPolicyUrl);
                MoreActivity.startFragment(context, WebViewFragment.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The base draw state is applied first and then overridden, so the link keeps the
                // other paint settings but shows the fixed colour with no underline.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FAA645"));
                ds.setUnderlineText(false);
            }
        }, 0, privacyLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString agreementLink = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        agreementLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", NetWorkConfig.userAgreementUrl);
                MoreActivity.startFragment(context, WebViewFragment.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FAA645"));
                ds.setUnderlineText(false);
            }
        }, 0, agreementLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        userRulesView.append(intro);
        userRulesView.append(privacyLink);
        userRulesView.append(andText);
        userRulesView.append(agreementLink);
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod; without this
        // the links would render but do nothing.
        userRulesView.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true marks every long press as handled, so no further long-click handling runs
        // on this text.
        userRulesView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }




    /**
     * Shorthand for a loading spinner with no message that the user can cancel with back.
     */
    public Dialog showLoading() {
        return showLoading("", true);
    }

    /**
     * An empty or null msg keeps the prompt view in its layout state; otherwise the text is set
     * and made visible. The window is shrunk to wrap its content on a transparent background,
     * overriding the full width from createDialog. cancelable is a boxed Boolean, so passing null
     * fails when it is unboxed.
     */
    public Dialog showLoading(String msg,Boolean cancelable) {
        showLayout(R.layout.loading);

        if (dialog == null || context == null) {
            return null;
        }

        if (!TextUtils.isEmpty(msg)) {
            TextView tv_prompt = dialog.findViewById(R.id.tv_prompt);
            tv_prompt.setText(msg);
            tv_prompt.setVisibility(View.VISIBLE);

        }
        dialog.setCancelable(cancelable);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.show();

        return dialog;
    }

    /**
     * Full-screen guide that closes on any tap on its container. The runnable runs on every
     * dismissal, including back press, and must be non-null because runOnDismiss calls it without
     * a check.
     */
    public void showNewUserGuide(final Runnable runnable) {
        showLayout(R.layout.dialog_new_user_guide);

        if (dialog == null || context == null) {
            return;
        }

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.findViewById(R.id.rl_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        dialog.setOnDismissListener(dialogInterface -> runOnDismiss(runnable, dialogInterface));

        dialog.show();
    }

    private static void runOnDismiss(Runnable runnable, DialogInterface dialogInterface) {
        runnable.run();
    }

    public void showInviteCode() {
        showLayout(R.layout.dialog_input_invite_code);

        if (dialog == null || context == null) {
            return;
        }
        // Width is 330/360 of the screen width; for example a 1080 px screen gives (int)(330 *
        // 1080 / 360f) = 990 px. The same ratio is used by most dialogs below.
        dialog.getWindow().getAttributes().width = (int) (330 * App.screenWidth / 360f);

        EditText etInputInviteCode = dialog.findViewById(R.id.invite_code);
        // The soft keyboard is requested 300 ms later instead of at once, giving the dialog window
        // time to attach and the field time to take focus.
        etInputInviteCode.postDelayed(() -> focusInput(etInputInviteCode), 300);
        // Dismissing by any route hides the keyboard across the whole activity, so it does not
        // stay up after the dialog is gone.
        dialog.setOnDismissListener(this::hideKeyboard);
        dialog.show();
    }

    private static void focusInput(EditText etInputInviteCode) {
        InputMethodUtils.showSoftInput(etInputInviteCode);
    }

    private void hideKeyboard(DialogInterface dialogInterface) {
        InputMethodUtils.hideKeyboardInActivity((Activity) context);
    }

    public void showCoinLack() {
        showLayout(R.layout.dialog_coin_lack);

        if (dialog == null || context == null) {
            return;
        }
        dialog.getWindow().getAttributes().width = (int) (330 * App.screenWidth / 360f);
        dialog.findViewById(R.id.close_view).setOnClickListener(this::onCoinLackCloseClick);
        dialog.show();
    }

    private void onCoinLackCloseClick(View v) {
        dismissDialog();
    }

    /**
     * Reward types 1, 2 and 3 each pick an icon; any other type keeps the icon from the layout. A
     * null rewardInfo still shows the dialog, with the layout's default icon and count.
     */
    public void showRewardResult(SubmitResponse rewardInfo) {
        showLayout(R.layout.dialog_reward_result);

        if (dialog == null || context == null) {
            return;
        }

        startRotateAnimation(dialog.findViewById(R.id.view_light));
        dialog.getWindow().getAttributes().width = (int) (330 * App.screenWidth / 360f);

        ImageView rewardIcon = dialog.findViewById(R.id.reward_icon);
        TextView rewardCount = dialog.findViewById(R.id.reward_count);

        if (rewardInfo != null) {
            if (rewardInfo.reward_type == 1) {
                rewardIcon.setImageResource(R.drawable.icon_gold);
            } else if (rewardInfo.reward_type == 2) {
                rewardIcon.setImageResource(R.drawable.rocket);
            } else if (rewardInfo.reward_type == 3) {
                rewardIcon.setImageResource(R.drawable.lucky_icon_gold);
            }
            rewardCount.setText(rewardInfo.reward_num);
        }

        dialog.findViewById(R.id.close_view).setOnClickListener(this::onRewardCloseClick);
        dialog.show();
    }

    private void onRewardCloseClick(View v) {
        dismissDialog();
    }

    /**
     * Expects JSON shaped like {"warehouse":{"2001":3,...}} and shows a three-column grid of
     * stocked items.
     */
    public void showWarehouse(String warehouse) {
        showLayout(R.layout.dialog_warehouse);

        if (dialog == null || context == null) {
            return;
        }

        dialog.getWindow().getAttributes().width = (int) (330 * App.screenWidth / 360f);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        ArrayList<WareHouseItem> data = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(warehouse);
            JSONObject warehouseObj = object.getJSONObject("warehouse");

            // Checks ids 2001 through 2009. optInt returns -1 for a missing key, so only keys with
            // a positive count become grid items. For example {"2001":3,"2002":0} yields one item,
            // "3" for id 2001.
            for (int i = 0; i < 9; i++) {
                int id = 2001 + i;
                String key = String.valueOf(id);
                if (warehouseObj.optInt(key, -1) > 0) {
                    data.add(new WareHouseItem(HomeDataConfig.getWuPinDrawable(id), String.valueOf(warehouseObj.getInt(key))));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        WareHouseAdapter adapter = new WareHouseAdapter(data);


        recyclerView.setAdapter(adapter);

        dialog.show();
    }

    /**
     * The gold option calls produceLand and runs runnable on success. The video option is hidden
     * when freeAccelerate is true, and in that case back press and outside taps are also disabled,
     * so the gold option or a layout close button are the only ways out.
     */
    public void showProduceGrain(int landId, String cost, boolean freeAccelerate, final Runnable runnable) {
        showLayout(R.layout.dialog_produce_grain);

        if (dialog == null || context == null) {
            return;
        }
        dialog.getWindow().getAttributes().width = (int) (330 * App.screenWidth / 360f);
        View useGoldLayout = dialog.findViewById(R.id.use_gold_layout);
        TextView useGold = dialog.findViewById(R.id.use_gold);
        ImageView wupin = dialog.findViewById(R.id.wupin);
        View videoLayout = dialog.findViewById(R.id.play_reward_video);

        videoLayout.setVisibility(freeAccelerate ? View.GONE : View.VISIBLE);


        useGold.setText(StringUtils.formatAmount(cost));
        wupin.setImageResource(HomeDataConfig.getWuPinDrawable(landId));

        startRotateAnimation(dialog.findViewById(R.id.view_light));

        if (freeAccelerate) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        useGoldLayout.setOnClickListener((v) -> requestFreeProduce(landId, runnable, v));
        videoLayout.setOnClickListener((v) -> showRewardVideoForProduce(landId, v));

        dialog.show();
    }

    /**
     * On an error the dialog stays open and only a toast appears; the user can tap again.
     */
    private void requestFreeProduce(int landId, Runnable runnable, View v) {
        ApiClient.api.service().produceLand(String.valueOf(landId))
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe((model) -> onFreeProduceSuccess(runnable, model), CustomDialog::showProduceError);
    }

    /**
     * The dialog is dismissed before runnable runs, so the runnable may open another dialog
     * without overlapping this one.
     */
    private void onFreeProduceSuccess(Runnable runnable, ResponseModel model) throws Exception {
        dismissDialog();
        runnable.run();
    }

    private static void showProduceError(Throwable throwable) throws Exception {
        ToastUtils.showError(throwable);
    }

    /**
     * The JSON {"type":"free_produce","land_id":landId} describes the task for
     * RewardVideoAdManager. dismissDialog is passed as the callback, so this dialog closes only
     * when the manager invokes it.
     */
    private void showRewardVideoForProduce(int landId, View v) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "free_produce");
        json.addProperty("land_id", landId);

        RewardVideoAdManager.getInstance().playRewardVideoThen((Activity) context, json.toString(), "观看完整视频，可免费生产哦~", this::dismissDialog);
    }

    /**
     * Spins the light view with a linear interpolator so the rotation speed stays constant.
     */
    private void startRotateAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        view.startAnimation(animation);
    }

    public void showFloatBox() {
        showLayout(R.layout.dialog_float_box);

        if (dialog == null || context == null) {
            return;
        }
        dialog.getWindow().getAttributes().width = (int) (330 * App.screenWidth / 360f);

        startRotateAnimation(dialog.findViewById(R.id.view_light));

        dialog.findViewById(R.id.play_reward_video).setOnClickListener(this::requestFloatBox);

        dialog.show();
    }

    /**
     * Unlike the produce path, this asks the server first and the response supplies the ad to
     * play.
     */
    private void requestFloatBox(View v) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "box");
        // The request parameters are sent as URL-safe Base64 of the JSON
        ApiClient.api.service().submitVideoAd(new String(Base64.encode(json.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)))
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe((responseModel) -> onFloatBoxSuccess(responseModel), CustomDialog::showFloatBoxError);

    }

    /**
     * Dismisses before playback so the video is not covered by this dialog. The "float_box"
     * pending task id is stored on the shared manager before the video starts.
     */
    private void onFloatBoxSuccess(BaseResponseModel<SubmitResponse> responseModel) throws Exception {
        dismissDialog();
        AdPosition advert = responseModel.items.getRewardVideoAd();
        RewardVideoAdManager videoAdManager = RewardVideoAdManager.getInstance();
        videoAdManager.setPendingTaskId("float_box");
        videoAdManager.playRewardVideoNoCallback((Activity) context, responseModel.items.video_reward_info, advert);
    }

    private static void showFloatBoxError(Throwable throwable) throws Exception {
        ToastUtils.showError(throwable);
    }


    /**
     * Shows the building for landId with a hint naming its shop; tapping the video button plays a
     * maintain reward video for that land.
     */
    public void showMaintain(int landId) {
        showLayout(R.layout.dialog_produce_grain_fix);

        if (dialog == null || context == null) {
            return;
        }
        dialog.getWindow().getAttributes().width = (int) (330 * App.screenWidth / 360f);

        ImageView jianZhu = dialog.findViewById(R.id.jianzhu);
        TextView shopHint = dialog.findViewById(R.id.shop_hint);
        ImageView playVideo = dialog.findViewById(R.id.play_reward_video);

        jianZhu.setImageResource(HomeDataConfig.getJianZhuDrawable(landId));
        shopHint.setText("您的" + HomeDataConfig.getShopName(landId) + "断电了，生产停止");
        playVideo.setOnClickListener((v) -> requestMaintain(landId, v));
        dialog.show();
    }

    /**
     * Same pattern as showRewardVideoForProduce, with type "maintain". The dialog closes only
     * through the manager's callback.
     */
    private void requestMaintain(int landId, View v) {

        JsonObject json = new JsonObject();
        json.addProperty("type", "maintain");
        json.addProperty("land_id", landId);

        RewardVideoAdManager.getInstance().playRewardVideoThen((Activity) context, json.toString(), "观看完整视频，可修复店铺并获得奖励", this::dismissDialog);
    }



    public void showShip() {
        showLayout(R.layout.dialog_ship);

        if (dialog == null || context == null) {
            return;
        }
        dialog.getWindow().getAttributes().width = (int) (330 * App.screenWidth / 360f);

        startRotateAnimation(dialog.findViewById(R.id.view_light));
        dialog.findViewById(R.id.play_reward_video).setOnClickListener((v) -> requestBoat(v));


        dialog.show();
    }

    /**
     * Records "float_ship" as the pending task on the shared manager before starting a video for
     * the {"type":"boat"} task.
     */
    private void requestBoat(View v) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "boat");

        RewardVideoAdManager videoAdManager = RewardVideoAdManager.getInstance();
        videoAdManager.setPendingTaskId("float_ship");

        videoAdManager.playRewardVideoThen((Activity) context, json.toString(), "观看完整视频，可获得惊喜奖励哦~", this::dismissDialog);
    }

    /**
     * remainCount is only shown in the text; nothing here blocks the button when it is zero or
     * negative.
     */
    public void showAllAccelerate(int remainCount) {
        showLayout(R.layout.dialog_all_accelerate);

        if (dialog == null || context == null) {
            return;
        }
        dialog.getWindow().getAttributes().width = (int) (330 * App.screenWidth / 360f);

        ImageView playVideo = dialog.findViewById(R.id.play_reward_video);
        startRotateAnimation(dialog.findViewById(R.id.view_light));
        TextView receive_remain = dialog.findViewById(R.id.receive_remain);
        receive_remain.setText("使用后所有店铺立减15分钟 \n 今日剩余" + remainCount + "次");
        // Sends Base64 {"type":"global_quicken"} the same way as requestFloatBox and plays the
        // returned ad after dismissing. Unlike the float box, no pending task id is set. Errors
        // leave the dialog open with a toast.
        playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject json = new JsonObject();
                json.addProperty("type", "global_quicken");
                ApiClient.api.service().submitVideoAd(new String(Base64.encode(json.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)))
                        .compose(RxSchedulers.mainThreadTransformer())
                        .subscribe((responseModel) -> {
                            dismissDialog();
                            AdPosition advert = responseModel.items.getRewardVideoAd();
                            RewardVideoAdManager.getInstance().playRewardVideoNoCallback((Activity) context, responseModel.items.video_reward_info, advert);
                        }, (throwable) -> {
                            ToastUtils.showError(throwable);
                        });
            }
        });
        dialog.show();
    }

    public void showSmallAccelerate(int landId, int remainCount) {
        showLayout(R.layout.dialog_small_accelerate);

        if (dialog == null || context == null) {
            return;
        }
        dialog.getWindow().getAttributes().width = (int) (330 * App.screenWidth / 360f);

        startRotateAnimation(dialog.findViewById(R.id.view_light));
        TextView receive_remain = dialog.findViewById(R.id.receive_remain);
        receive_remain.setText("使用后立减30分钟, \n 今日剩余" + remainCount + "次");
        dialog.findViewById(R.id.btn_receive).setOnClickListener((v) -> requestFreeQuicken(landId, v));
        dialog.show();
    }

    /**
     * Stores both the pending task id "free_quicken" and landId as the pending task type on the
     * shared manager, then plays a video for this land's free_quicken task.
     */
    private void requestFreeQuicken(int landId, View v) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "free_quicken");
        json.addProperty("land_id", landId);

        RewardVideoAdManager videoAdManager = RewardVideoAdManager.getInstance();
        videoAdManager.setPendingTaskId("free_quicken");
        videoAdManager.setPendingTaskType(landId);

        videoAdManager.playRewardVideoThen((Activity) context, json.toString(), "观看完整视频，可获得加速器并免费加速哦~", this::dismissDialog);
    }

    /**
     * json is parsed by WithdrawShopItem.get into list rows; canCashOut is handed to the adapter.
     * Tapping a row child starts a cash-out, and afterwards the list is fetched again from the
     * server.
     */
    public void showShop(String json, boolean canCashOut) {
        showLayout(R.layout.dialog_shop);

        if (dialog == null || context == null) {
            return;
        }

        // Sizes and offsets scale from the 336x518 design of the shop background
        int dialogWidth = (int) (336 * App.screenWidth / 360f);
        dialog.getWindow().getAttributes().width = dialogWidth;
        // Height keeps the 518:336 aspect ratio: a 1080 px screen gives width 1008 and height 1008
        // * 518 / 336 = 1554 px.
        dialog.getWindow().getAttributes().height = dialogWidth * 518 / 336;

        View taskRecord = dialog.findViewById(R.id.task_record);

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Puts the record button 109/518 of the dialog height from the top: 1554 * 109 / 518 = 327
        // px in the example above, plus a 12 dp right margin.
        params.setMargins(0, (int) (dialog.getWindow().getAttributes().height * 109 / 518.f), UnitUtils.dpToPx(context, 12), 0);
        taskRecord.setLayoutParams(params);

        taskRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActivity.startFragmentActivity((Activity) context, new WithDrawRecordFragment());
            }
        });

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Starts the list 142/518 down the dialog: 1554 * 142 / 518 = 426 px in the same example,
        // so the list sits under the header artwork.
        listParams.setMargins(0, (int) (dialog.getWindow().getAttributes().height * 142 / 518.f), 0, 0);
        recyclerView.setLayoutParams(listParams);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        WithdrawShopAdapter adapter = new WithdrawShopAdapter(WithdrawShopItem.get(json), canCashOut);

        recyclerView.addItemDecoration(new CommonItemDecoration(0, UnitUtils.dpToPx(context, 5)));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                WithdrawShopItem item = (WithdrawShopItem) adapter.getItem(position);

                // Only rows with canCash start a cash-out; other rows, and a null item, show a
                // toast instead.
                if (item != null && item.canCash) {
                    JsonObject params = new JsonObject();
                    params.addProperty("cash_type", "sell_cash");
                    params.addProperty("sell_id", item != null ? item.sell_id : null);

                    // The request body is {"cash_type":"sell_cash","sell_id":...}. The runnable
                    // runs after the cash-out and refreshes the list with setNewData, so sold
                    // items update without reopening the dialog.
                    TownPage.requestCashOut((Activity) context,
                            params.toString(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    ApiClient.api.service().getSellStore()
                                            .compose((RxSchedulers.mainThreadTransformer()))
                                            .subscribe(new Consumer<ResponseBody>() {
                                                @Override
                                                public void accept(ResponseBody responseBody) throws Exception {
                                                    handleBody(responseBody);
                                                }

                                                public void handleBody(ResponseBody responseBody) throws Exception {
                                                    // The response's "items" value is cast to String and
                                                    // parsed again by WithdrawShopItem.get, the same
                                                    // parser as the initial json argument.
                                                    String items = (String) JsonUtils.toMap(responseBody.string()).get("items");
                                                    adapter.setNewData(WithdrawShopItem.get(items));
                                                }
                                            }, throwable -> ToastUtils.showError(throwable));
                                }
                            });
                } else {
                    ToastUtils.postToast("售卖条件不足");
                }
            }
        });


        dialog.show();
    }


    /**
     * Preference keys 189 and 190 can override the prompt and button texts; an empty value keeps
     * the layout text. The switch reflects and writes key 180. The listener is called on every
     * dismissal.
     */
    public void showWechatShareHint(final DialogCallBackListener callBackListener) {
        showLayout(R.layout.dialog_wehchat_share_hint);

        if (dialog == null || context == null) {
            return;
        }

        TextView tvPrompt = dialog.findViewById(R.id.tv_prompt);

        TextView tvSure = dialog.findViewById(R.id.tv_sure);
        String data = PreferencesUtils.getString(189);
        String sureData = PreferencesUtils.getString(190);
        if (!TextUtils.isEmpty(data)) {
            tvPrompt.setText(data);
        }
        if (!TextUtils.isEmpty(sureData)) {
            tvSure.setText(sureData);
        }
        SwitchView switchView = dialog.findViewById(R.id.not_show_next);
        switchView.setChecked(PreferencesUtils.getBoolean(180, false));

        switchView.setOnCheckedChangeListener(CustomDialog::saveNotShowNext);
        tvSure.setOnClickListener(this::onShareHintSureClick);

        dialog.setOnDismissListener((dialogInterface) -> onShareHintDismiss(callBackListener, dialogInterface));

        // The listeners are already set, but a finishing Activity never shows the dialog, so
        // callBackListener is not called on this path.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        dialog.show();
    }

    private static void saveNotShowNext(SwitchView view, boolean isChecked) {
        PreferencesUtils.putBoolean(180, isChecked);
    }

    private void onShareHintSureClick(View v) {
        dismissDialog();
    }

    private static void onShareHintDismiss(DialogCallBackListener callBackListener, DialogInterface dialogInterface) {

        if (callBackListener != null) {
            // The listener always receives null arguments here; it only learns that the dialog
            // closed.
            callBackListener.callBack(null, null);
        }
    }

    /**
     * Returns the dialog without showing it; the caller must call show(). It cannot be closed by
     * back press or outside taps, so the only exits are agree, which calls callback, and refuse,
     * which closes the app.
     */
    public Dialog showPrivacyAgreement(Activity activity, Action0 callback) {
        showLayout(R.layout.dialog_privacy_agreement);

        if (dialog == null || context == null) {
            return null;
        }

        // Width is 4.2/5 (84%) of the display width, for example (int)(1080 * 4.2f / 5) = 907 px.
        dialog.getWindow().getAttributes().width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 4.2f / 5);

        View agreeUserAgreement = dialog.findViewById(R.id.i_know);
        View notAgreeUserAgreement = dialog.findViewById(R.id.not_agree);
        TextView tv_tips = dialog.findViewById(R.id.content_view);

        // The two calls mark separate keywords in the same TextView, one for the user agreement
        // and one for the privacy policy. The highlight colour is cleared so a tapped keyword
        // shows no background flash.
        TextFontUtils.setKeywordsClickable(tv_tips, (v) -> openUserAgreement(activity, v), App.getResColor(R.color.color_FAA645), new Object[]{"《用户协议》"});
        TextFontUtils.setKeywordsClickable(tv_tips, (v) -> openPrivacyPolicy(activity, v), App.getResColor(R.color.color_FAA645), new Object[]{"《隐私政策》"});
        tv_tips.setHighlightColor(App.getResColor(android.R.color.transparent));

        agreeUserAgreement.setOnClickListener((v) -> onPrivacyAgreed(callback, v));
        notAgreeUserAgreement.setOnClickListener((v) -> onPrivacyRefused(activity, v));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    private static void openUserAgreement(Activity activity, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", NetWorkConfig.userAgreementUrl);
        MoreActivity.startFragment(activity, WebViewFragment.class, bundle);
    }

    private static void openPrivacyPolicy(Activity activity, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", NetWorkConfig.privacyPolicyUrl);
        MoreActivity.startFragment(activity, WebViewFragment.class, bundle);
    }

    /**
     * Dismisses, then records the agree_user_agreement flag before running callback. A callback
     * that reads the flag will see true.
     */
    private void onPrivacyAgreed(Action0 callback, View v) {
        dismissDialog();
        SP2Util.putBoolean("agree_user_agreement", true);

        if (callback != null) {
            callback.call();
        }
    }

    /**
     * Finishes the given Activity when present and then exits the app through ActivityManager,
     * even when activity is null.
     */
    private static void onPrivacyRefused(Activity activity, View v) {
        if (activity != null) {
            activity.finish();
        }
        ActivityManager.getInstance().exitApp();
    }


    /**
     * Second consent step with the same keyword links. Like showPrivacyAgreement it returns the
     * dialog unshown and blocks back press and outside taps.
     */
    public Dialog showOpenInfoProtected(Activity activity, Action0 callback) {
        showLayout(R.layout.dialog_open_info_protected_layout);

        if (dialog == null || context == null) {
            return null;
        }

        TextView dialog_description = dialog.findViewById(R.id.dialog_description3);
        View tv_cancel = dialog.findViewById(R.id.dialog_cancel);
        View tv_ok = dialog.findViewById(R.id.dialog_ok);

        dialog_description.setText("您可查看完整版 《用户协议》 及 《隐私政策》");

        TextFontUtils.setKeywordsClickable(dialog_description, (v) -> openUserAgreementLink(activity, v), App.getResColor(R.color.color_FAA645), new Object[]{"《用户协议》"});
        TextFontUtils.setKeywordsClickable(dialog_description, (v) -> openPrivacyPolicyLink(activity, v), App.getResColor(R.color.color_FAA645), new Object[]{"《隐私政策》"});
        dialog_description.setHighlightColor(App.getResColor(android.R.color.transparent));

        tv_cancel.setOnClickListener((v) -> onOpenInfoCancel(activity, callback, v));
        tv_ok.setOnClickListener((v) -> onOpenInfoOk(callback, v));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    private static void openUserAgreementLink(Activity activity, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", NetWorkConfig.userAgreementUrl);
        MoreActivity.startFragment(activity, WebViewFragment.class, bundle);
    }

    private static void openPrivacyPolicyLink(Activity activity, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", NetWorkConfig.privacyPolicyUrl);
        MoreActivity.startFragment(activity, WebViewFragment.class, bundle);
    }

    /**
     * Cancelling goes back to the full privacy agreement instead of exiting. showPrivacyAgreement
     * replaces the dialog field, so later dismissDialog calls close that new dialog. The same
     * callback is passed on and runs only if the user agrees there.
     */
    private void onOpenInfoCancel(Activity activity, Action0 callback, View v) {
        dismissDialog();

        if (activity != null && !activity.isFinishing()) {
            Dialog dialog = showPrivacyAgreement(activity, callback);
            dialog.show();
        }
    }

    /**
     * Same result as agreeing in the privacy dialog: the flag is stored, then callback runs if
     * present.
     */
    private void onOpenInfoOk(Action0 callback, View v) {
        dismissDialog();
        SP2Util.putBoolean("agree_user_agreement", true);

        if (callback != null) {
            callback.call();
        }
    }

    /**
     * Does nothing when no dialog has been built. Otherwise it closes the latest dialog and
     * releases the ImmersionBar state registered in createDialog, with the cast guarded the same
     * way as in createDialog.
     */
    public void dismissDialog() {
        if (dialog == null) return;
        dialog.hide();
        dialog.dismiss();

        try {
            ImmersionBar.destroy((Activity) context,dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
