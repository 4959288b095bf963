/*
 * Plays rewarded video ads through one of three ad SDK channels and, after a qualifying watch,
 * asks the server to grant the reward. A caller gives playRewardVideo the reward info and an
 * AdPosition. It picks a channel and subscribes to that channel's Observable, which loads and
 * shows the ad and emits whether loading worked. A failed load, an unknown channel or a null
 * position runs the one-shot finish callback. When the ad is closed after a qualifying watch,
 * requestRewardAd sends the stored reward key to the server; success notifies the JS callback and
 * posts refresh events. The singleton keeps the key, callbacks and pending task between these
 * calls, so each play request overwrites what the previous one set.
 */
package com.galmetra.helper;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.anythink.core.api.ATAdInfo;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.orhanobut.logger.Logger;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.reyun.tracking.sdk.Tracking;
import com.galmetra.App;
import com.galmetra.activity.MyActivity;
import com.galmetra.bean.SubmitResponse;
import com.galmetra.bean.ad.AdPosition;
import com.galmetra.control.BusProvider;
import com.galmetra.control.myjsbridge.CallBackFunction;
import com.galmetra.event.RefreshTaskEvent;
import com.galmetra.event.RefreshUserInfoEvent;
import com.galmetra.event.RefreshWebViewData;
import com.galmetra.listener.TTAppDownloadAdapterListener;
import com.galmetra.network.ApiClient;
import com.galmetra.network.RxSchedulers;
import com.galmetra.network.action.Action0;
import com.galmetra.network.model.BaseResponseModel;
import com.galmetra.utils.JsonUtils;
import com.galmetra.utils.RunUtils;
import com.galmetra.utils.StringUtils;
import com.galmetra.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * One process-wide instance is reached through getInstance, and the private constructor prevents
 * others, so every play request shares the fields below.
 */
public class RewardVideoAdManager {
    /**
     * These channel constants are compared with the prefix returned by extractChannel, not with
     * the raw channel string.
     */
    public static final String TOUTIAO_CHANNEL = "TOUTIAO";
    public static final String QQ_CHANNEL = "QQ";
    final String logTag = RewardVideoAdManager.class.getSimpleName();
    /**
     * Each playRewardVideo call replaces this, possibly with null. It receives the JSON of the
     * server's reply to a successful reward claim.
     */
    private CallBackFunction jsCallback;
    private RewardVideoAdManager() {
    }

    /**
     * Only the part before the first underscore is kept, so "TOUTIAO_2" becomes "TOUTIAO". Null,
     * empty or underscore-free values are returned unchanged.
     */
    private String extractChannel(String channel) {
        if (!TextUtils.isEmpty(channel) && channel.contains("_")) {
            channel = channel.split("_")[0];
        }
        return channel;
    }

    /**
     * This task is reported in a RefreshTaskEvent after a successful claim. It is reset to empty
     * after every claim outcome, success or error, so it applies to one claim only.
     */
    private String pendingTaskId;
    private int pendingTaskType;
    private boolean enabled = true;
    /**
     * This callback runs at most once per set: every place that invokes it sets it to null right
     * afterwards.
     */
    private Action0 onFinishCallback;

    public void setPendingTaskId(String pendingTaskId) {
        this.pendingTaskId = pendingTaskId;
    }

    public void setPendingTaskType(int pendingTaskType) {
        this.pendingTaskType = pendingTaskType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOnFinishCallback(Action0 callback) {
        onFinishCallback = callback;
    }

    /**
     * Claims the reward for the video just watched. With a null or empty reward key there is
     * nothing to send, so only the finish callback runs and no request is made.
     */
    final void requestRewardAd(Activity context, AdPosition ad_position) {
        if (!TextUtils.isEmpty(rewardKey)) {
            // The key's bytes are Base64-encoded URL-safe without line breaks; for example "ab?"
            // encodes to "YWI_" because the final 6-bit group 63 maps to '_' instead of '/'. The
            // reply is handled on the main thread.
            ApiClient.api.service().submitVideoReward(new String(Base64.encode(rewardKey.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)))
                    .compose(RxSchedulers.<BaseResponseModel<SubmitResponse>>mainThreadTransformer())
                    .subscribe(submitResponse -> onRewardRequestSuccess(submitResponse), throwable -> onRewardRequestError(throwable));
        } else {
            if (onFinishCallback != null) {
                onFinishCallback.call();
                onFinishCallback = null;
            }
        }
    }

    /**
     * Order matters for listeners. The JS side gets the whole response as JSON first, then web
     * view and user info refreshes are posted, then the finish callback runs, and last the pending
     * task event is posted carrying the response items.
     */
    private void onRewardRequestSuccess(BaseResponseModel<SubmitResponse> model) throws Exception {
        SubmitResponse submitResponse = model.getItems();
        if (jsCallback != null) {
            jsCallback.onCallBack(JsonUtils.toJson(model));
        }
        BusProvider.post(new RefreshWebViewData());
        BusProvider.post(new RefreshUserInfoEvent());
        if (onFinishCallback != null) {
            onFinishCallback.call();
            onFinishCallback = null;
        }
        dispatchRewardResult(submitResponse);
    }

    /**
     * Clears the pending task so its id does not carry over to a later claim. It still runs the
     * finish callback so the caller is not left waiting after a failed request.
     */
    private void onRewardRequestError(Throwable throwable) throws Exception {
        Logger.e(throwable, "playRewardVideo");
        pendingTaskId = "";
        if (onFinishCallback != null) {
            onFinishCallback.call();
            onFinishCallback = null;
        }
    }

    /**
     * Posts RefreshTaskEvent only when a task id was set, then clears the id either way.
     */
    private void dispatchRewardResult(SubmitResponse submitResponse) {
        if (!TextUtils.isEmpty(pendingTaskId)) {
            RefreshTaskEvent event = new RefreshTaskEvent(pendingTaskId, pendingTaskType, submitResponse);
            BusProvider.post(event);
        }
        pendingTaskId = "";
    }

    /**
     * Two-stage flow. First the ad_key, encoded the same URL-safe unwrapped way as the reward key,
     * is sent to get an ad. On success, then runs, the message is toasted and the returned
     * position is played with the returned video_reward_info as the reward key and no JS callback.
     * On failure only an error toast appears and then never runs.
     */
    public void playRewardVideoThen(Activity context, String ad_key, String loadingMessage, Runnable then) {
        ApiClient.api.service().submitVideoAd(new String(Base64.encode(ad_key.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)))
                .compose(RxSchedulers.<BaseResponseModel<SubmitResponse>>mainThreadTransformer())
                .subscribe(submitResponse -> {
                    then.run();
                    ToastUtils.showToast(loadingMessage);
                    AdPosition ad_position = submitResponse.items.getRewardVideoAd();
                    playRewardVideoNoCallback(context, submitResponse.items.video_reward_info, ad_position);
                }, throwable -> ToastUtils.showError(throwable));
    }

    private String rewardKey;

    /**
     * Stores reward_info as the key that requestRewardAd will send and replaces the JS callback,
     * even when no ad ends up playing. Channel choice works like this: "TOUTIAO_2" has the prefix
     * "TOUTIAO" and goes to TouTiao; "QQ" goes to QQ; "topon" matches only as the whole channel,
     * not as a prefix. Anything else, a null position or an empty channel runs the finish callback
     * and returns null.
     */
    public Disposable playRewardVideo(Activity activity, String reward_info, AdPosition ad_position, CallBackFunction function) {
        this.rewardKey = reward_info;
        jsCallback = function;
        Disposable disposable = null;
        if (ad_position != null && !TextUtils.isEmpty(ad_position.channel)) {
            String channel = extractChannel(ad_position.channel);
            if (TOUTIAO_CHANNEL.equals(channel)) {
                // The returned Disposable covers only the load result. The reward claim is started
                // from the ad's close callback, not from this subscription.
                disposable = createTouTiaoRewardObservable(activity, ad_position).subscribe(pair -> onAdLoadResult(pair));
            } else if (QQ_CHANNEL.equals(channel)) {
                disposable = createQqRewardObservable(activity, ad_position).subscribe(pair -> onAdLoadResult(pair));
            } else if ("topon".equals(ad_position.channel)) {
                disposable = createToponRewardObservable(activity, ad_position).subscribe(pair -> onAdLoadResult(pair));
            } else {
                if (onFinishCallback != null) {
                    onFinishCallback.call();
                    onFinishCallback = null;
                }
            }
        } else {
            if (onFinishCallback != null) {
                onFinishCallback.call();
                onFinishCallback = null;
            }
        }
        Logger.t(logTag).d("playRewardVideo %s", ad_position);
        return disposable;
    }

    /**
     * Only a false result ends the flow here. A true result leaves the finish callback for the
     * claim that starts when the ad is closed.
     */
    private void onAdLoadResult(Pair<AdPosition, Boolean> pair) throws Exception {
        if (!pair.second) {
            if (onFinishCallback != null) {
                onFinishCallback.call();
                onFinishCallback = null;
            }
        }
    }

    /**
     * Same as playRewardVideo but clears the JS callback, so a later successful claim reports
     * nothing to JS.
     */
    public Disposable playRewardVideoNoCallback(Activity activity, String reward_info, AdPosition ad_position) {
        return playRewardVideo(activity, reward_info, ad_position, null);
    }



    /**
     * This field is kept across calls so a loaded but unshown QQ ad can be shown on the next
     * request instead of being loaded again.
     */
    RewardVideoAD qqRewardVideoAd;
    /**
     * Wall-clock milliseconds of the last QQ showAD call. The QQ close handler uses it to spot a
     * close that comes too soon after showing.
     */
    private long lastQqShowTime;
    /**
     * Set just before a TouTiao ad is shown. Both the TouTiao and the topon close handlers read
     * it.
     */
    long lastTouTiaoShowTime;

    /**
     * The JVM initializes SingletonHolder on first use, so the instance is created lazily, exactly
     * once, without explicit locking.
     */
    public static RewardVideoAdManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns a cold Observable, so each subscription either shows the cached ad or builds and
     * loads a new one. A new ad emits (position, true) once its video is cached, or (position,
     * false) on error, and then completes. Reusing a cached ad emits nothing.
     */
    private Observable<Pair<AdPosition, Boolean>> createQqRewardObservable(Activity activity, AdPosition position) {
        return new Observable<Pair<AdPosition, Boolean>>() {
            @Override
            protected void subscribeActual(Observer<? super Pair<AdPosition, Boolean>> observer) {
                // An ad is reused only if it exists, has not been shown, and its expiry lies more
                // than 1000 ms ahead on the elapsedRealtime clock. For example, expiry 60000 with
                // now at 59500 fails (59500 < 59000 is false), so a new ad is loaded.
                if (qqRewardVideoAd != null && !qqRewardVideoAd.hasShown()
                        && SystemClock.elapsedRealtime() < (qqRewardVideoAd.getExpireTimestamp() - 1000)) {
                    lastQqShowTime = System.currentTimeMillis();
                    qqRewardVideoAd.showAD();
                } else {
                    if (activity instanceof MyActivity) {
                        ((MyActivity) activity).showLoadingDialogWithMessage("加载中...", true);
                    }
                    // Assigning the field drops the previous ad. The callbacks below read the
                    // field, so they act on this new ad.
                    qqRewardVideoAd = new RewardVideoAD(activity, position.appId, position.positionId, new RewardVideoADListener() {
                        @Override
                        public void onADLoad() {
                            Logger.t(logTag).d("qq onADLoad  ");
                        }

                        @Override
                        public void onVideoCached() {
                            Logger.t(logTag).d("qq onVideoCached  ");
                            // Success is reported before the re-check below. The subscriber
                            // therefore hears true even when that check fails and nothing is
                            // shown.
                            observer.onNext(new Pair<>(position, true));
                            observer.onComplete();
                            if (activity instanceof MyActivity) {
                                ((MyActivity) activity).dismissLoadingDialog();
                            }

                            // The same 1000 ms expiry margin as the reuse check is applied again
                            // before showing.
                            if (qqRewardVideoAd != null && !qqRewardVideoAd.hasShown()
                                    && SystemClock.elapsedRealtime() < (qqRewardVideoAd.getExpireTimestamp() - 1000)) {
                                lastQqShowTime = System.currentTimeMillis();
                                qqRewardVideoAd.showAD();
                                if (App.isDebugMode()) {
                                    ToastUtils.showDebugStay(StringUtils.safeText("channel->" + position.channel + "\r\n" +
                                            "appId-> " + position.appId + "\r\n" +
                                            "positionId->" + position.positionId));
                                }
                            }
                        }

                        @Override
                        public void onADShow() {
                            Tracking.setAdShow("gdt", position.positionId, "1");
                            Logger.t(logTag).d("qq onADShow  ");
                        }

                        @Override
                        public void onADExpose() {
                            Logger.t(logTag).d("qq onADExpose  ");
                        }

                        @Override
                        public void onReward() {
                            Logger.t(logTag).d("qq onReward  ");
                        }

                        @Override
                        public void onADClick() {
                            Tracking.setAdClick("gdt", position.positionId);
                            Logger.t(logTag).d("qq onADClick  ");
                        }

                        @Override
                        public void onVideoComplete() {
                            Logger.t(logTag).d("qq onVideoComplete  ");
                        }

                        @Override
                        public void onADClose() {
                            Logger.t(logTag).d("qq onADClose  ");
                            // A close within 5000 ms of showAD counts as a failed play and only
                            // shows a debug toast; for example, shown at 10000 and closed at 13000
                            // gives 3000 < 5000. Otherwise the reward is claimed, and no reward or
                            // completion flag is consulted here.
                            if (System.currentTimeMillis() - lastQqShowTime < 5000){
                                ToastUtils.showDebugToast("播放失败");
                            }else{
                                requestRewardAd(activity, position);
                            }
                        }

                        @Override
                        public void onError(AdError adError) {
                            // Reports failure to the subscriber, which runs the finish callback
                            // through onAdLoadResult, and closes the loading dialog.
                            Tracking.setAdShow("gdt", position.positionId, "0");
                            observer.onNext(new Pair<>(position, false));
                            observer.onComplete();
                            if (activity instanceof MyActivity) {
                                ((MyActivity) activity).dismissLoadingDialog();
                            }
                            Logger.t(logTag).d("qq onVideoAdFailed %s ", adError.getErrorMsg());
                        }
                    });
                    qqRewardVideoAd.loadAD();
                }
            }
        };
    }

    /**
     * Each subscription builds a fresh ATRewardVideoAd for the placement. If one is ready it is
     * shown at once; otherwise it is loaded and shown when loading finishes. This channel never
     * emits true: only a load failure emits (position, false).
     */
    private Observable<Pair<AdPosition, Boolean>> createToponRewardObservable(Activity activity, AdPosition position) {
        return new Observable<Pair<AdPosition, Boolean>>() {
            @Override
            protected void subscribeActual(Observer<? super Pair<AdPosition, Boolean>> observer) {
                // A one-element array lets the anonymous listener change a flag that the enclosing
                // method also sets. The flag makes only the load requested here trigger a show.
                boolean[] showOnLoad = {false};
                ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(activity, position.positionId);
                rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Logger.t(logTag).d("onRewardedVideoAdLoaded msg ");
                        if (activity instanceof MyActivity) {
                            ((MyActivity) activity).dismissLoadingDialog();
                        }

                        // Clearing the flag after showing means the reload started on close only
                        // prepares the next ad and does not show it.
                        if (showOnLoad[0]) {
                            rewardVideoAd.show(activity);
                            showOnLoad[0] = false;
                        }
                        //加载完成
                    }

                    @Override
                    public void onRewardedVideoAdFailed(com.anythink.core.api.AdError adError) {
                        Logger.t(logTag).d("onRewardedVideoAdFailed msg %s", adError.getDesc());
                        Tracking.setAdShow("topon", position.positionId, "0");
                        observer.onNext(new Pair<>(position, false));
                        observer.onComplete();
                        if (activity instanceof MyActivity) {
                            ((MyActivity) activity).dismissLoadingDialog();
                        }
                    }

                    // Set when playback starts. Together with rewarded, it decides on close
                    // whether the reward is claimed.
                    boolean played = false;

                    @Override
                    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                        played = true;
                        Tracking.setAdShow("topon", position.positionId, "1");
                        Logger.t(logTag).d("onRewardedVideoAdPlayStart msg ");

                        if (App.isDebugMode()) {
                            ToastUtils.showDebugStay(StringUtils.safeText("channel->" + position.channel + "\r\n" +
                                    "appId-> " + position.appId + "\r\n" +
                                    "positionId->" + position.positionId));
                        }
                        //开始播放
                    }

                    @Override
                    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                        Logger.t(logTag).d("onRewardedVideoAdPlayEnd msg ");
                        //播放结束
                    }

                    @Override
                    public void onRewardedVideoAdPlayFailed(com.anythink.core.api.AdError adError, ATAdInfo atAdInfo) {
                        Logger.t(logTag).d("onRewardedVideoAdPlayFailed msg %s", adError.getDesc());
                        //播放失败
                    }

                    @Override
                    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                        // The reload starts immediately. Because showOnLoad is already false, the
                        // new ad is only loaded, ready for a later isAdReady check.
                        rewardVideoAd.load();
                        // The 5000 ms early-close window here is measured from
                        // lastTouTiaoShowTime, which only the TouTiao path sets. Past that window,
                        // the reward is claimed if onReward fired or playback started.
                        if (System.currentTimeMillis() - lastTouTiaoShowTime < 5000){
                            ToastUtils.showDebugToast("播放失败");
                        }else{
                            if (rewarded || played){
                                requestRewardAd(activity, position);
                            }
                        }
                        //被关闭
                    }

                    boolean rewarded = false;

                    @Override
                    public void onReward(ATAdInfo atAdInfo) {
                        rewarded = true;
                        Logger.t(logTag).d("onReward msg ");
                        //获得奖励
                    }

                    @Override
                    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                        Tracking.setAdClick("topon", position.positionId);
                        Logger.t(logTag).d("onRewardedVideoAdPlayClicked msg ");
                        //广告点击
                    }
                });
                // A ready ad is shown without the loading dialog. Otherwise the dialog is shown,
                // and the flag makes the load callback show the ad.
                if (rewardVideoAd.isAdReady()) {
                    rewardVideoAd.show(activity);
                } else {
                    if (activity instanceof MyActivity) {
                        ((MyActivity) activity).showLoadingDialogWithMessage("加载中...", true);
                    }
                    showOnLoad[0] = true;
                    rewardVideoAd.load();
                }
            }
        };
    }

    /**
     * Only starts a load when no ad is ready for this placement and never calls show. No listener
     * is attached, so the load result is not observed here.
     */
    public void showToponRewardVideo(Activity activity, AdPosition position) {
        ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(activity, position.positionId);
        if (!rewardVideoAd.isAdReady()) {
            rewardVideoAd.load();
        }
    }

    /**
     * Each subscription builds an AdSlot, shows the loading dialog and starts the load. A loaded
     * ad emits (position, true) without completing and is then shown on the UI thread. An error
     * emits (position, false) and completes.
     */
    private Observable<Pair<AdPosition, Boolean>> createTouTiaoRewardObservable(Activity activity, AdPosition position) {
        return new Observable<Pair<AdPosition, Boolean>>() {
            @Override
            protected void subscribeActual(Observer<? super Pair<AdPosition, Boolean>> observer) {
                // An adCount of zero or less is raised to 1; for example, 0 becomes 1 and 3 stays
                // 3.
                int adCount = position.adCount;
                if (adCount <= 0) {
                    adCount = 1;
                }
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(position.positionId) //广告位id
                        .setSupportDeepLink(true)
                        .setAdCount(adCount)
                        .setImageAcceptedSize(1080, 1920)//宽高比 9:16
                        .setRewardName("金币") //奖励的名称
                        .setRewardAmount(20) //奖励的数量
                        .setUserID(App.getUid())//用户id
                        .setOrientation(1)//可以选择方向
                        .setMediaExtra("media_extra") //用户透传的信息
                        .build();
                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                if (activity instanceof MyActivity) {
                    ((MyActivity) activity).showLoadingDialogWithMessage("加载中...", true);
                }
                ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Logger.t(logTag).d("TouTiao onVideoLoadFail code  %s  errorMsg %s ad_position %s", code, message, position.toString());
                        observer.onNext(new Pair<>(position, false));
                        observer.onComplete();
                        if (activity instanceof MyActivity) {
                            ((MyActivity) activity).dismissLoadingDialog();
                        }
                        Tracking.setAdShow("csj", position.positionId, "0");
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        // Success is emitted before the listeners are attached and before the ad
                        // is shown. onComplete is never called on this path.
                        observer.onNext(new Pair<>(position, true));
                        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            // Set once the ad is shown, so a close after showing can still claim
                            // the reward without reward verification.
                            boolean played = false;

                            @Override
                            public void onAdShow() {
                                played = true;
                                Logger.t(logTag).d("TouTiao onAdShow");
                                Tracking.setAdShow("csj", position.positionId, "1");

                                if (App.isDebugMode()) {
                                    ToastUtils.showDebugStay(StringUtils.safeText("channel->" + position.channel + "\r\n" +
                                            "appId-> " + position.appId + "\r\n" +
                                            "positionId->" + position.positionId));
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                Tracking.setAdClick("csj", position.positionId);
                                Logger.t(logTag).d("TouTiao onAdVideoBarClick");
                            }

                            @Override
                            public void onAdClose() {
                                // A close within 5000 ms of showRewardVideoAd counts as a failed
                                // play. For example, shown at 20000 and closed at 26000 gives
                                // 6000, so the reward is claimed if it was verified or the ad was
                                // shown.
                                if (System.currentTimeMillis() - lastTouTiaoShowTime < 5000){
                                    ToastUtils.showDebugToast("播放失败");
                                }else{
                                    if (rewarded || played){
                                        requestRewardAd(activity, position);
                                    }
                                }
                                Logger.t(logTag).d("TouTiao onAdClose");
                            }

                            @Override
                            public void onVideoComplete() {
                                Logger.t(logTag).d("TouTiao onVideoComplete");
                            }

                            @Override
                            public void onVideoError() {
                                Logger.t(logTag).d("TouTiao onVideoError");
                            }

                            boolean rewarded = false;

                            @Override
                            public void onRewardVerify(boolean verify, int amount, String name, int errorCode, String errorMsg) {
                                // Keeps the latest verify value for the close check.
                                rewarded = verify;
                                Logger.t(logTag).d("TouTiao rewardName %s", errorMsg);
                            }

                            @Override
                            public void onSkippedVideo() {
                                Logger.t(logTag).d("TouTiao onSkippedVideo");
                            }
                        });
                        ttRewardVideoAd.setDownloadListener(new TTAppDownloadAdapterListener());
                        Logger.t(logTag).d("TouTiao onRewardVideoAdLoad positionId %s ", position.positionId);
                        // The dialog dismissal and showRewardVideoAd are posted through
                        // RunUtils.runOnUiThread so both run on the UI thread.
                        RunUtils.runOnUiThread(() -> showAfterLoad(activity, ttRewardVideoAd));
                    }

                    private void showAfterLoad(Activity activity, TTRewardVideoAd ttRewardVideoAd) {
                        if (activity instanceof MyActivity) {
                            ((MyActivity) activity).dismissLoadingDialog();
                        }
                        // The show time is recorded just before showing, and the close handlers
                        // measure their 5000 ms window from it.
                        lastTouTiaoShowTime = System.currentTimeMillis();
                        ttRewardVideoAd.showRewardVideoAd(activity);
                    }

                    @Override
                    public void onRewardVideoCached() {
                    }
                });
            }
        };
    }

    private static class SingletonHolder {
        private static final RewardVideoAdManager instance = new RewardVideoAdManager();
    }

    /**
     * Does nothing: the cached QQ ad, callbacks, reward key and pending task all stay set after it
     * returns.
     */
    public void release() {

    }
}
