/*
 * Loads feed and draw-feed ads through the TTAdNative SDK, wraps each request in an RxJava
 * Observable, and keeps received ads in per-position queues. A non-debug load goes from loadAd
 * through createFeedObservable to requestFeedAd, whose SDK listener queues the returned ads, emits
 * one, and then lands in onAdLoaded, onLoadError or onLoadComplete; each of these clears
 * loadDisposable so another load can start. A failed load is retried from onLoadError until
 * retryCount reaches maxRetry. The static strategy is shared by all instances and the position
 * getters fill it from AdStrategy.get() when it is unset. disposeAll cancels held subscriptions
 * and empties the queues, and the debug helpers show a position's fields in a dialog on long
 * press.
 */
package com.galmetra.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.orhanobut.logger.Logger;
import com.galmetra.warmtown.R;
import com.galmetra.App;
import com.galmetra.adapter.adapter.ArticleInfoAdapter;
import com.galmetra.bean.AdExpend;
import com.galmetra.bean.ad.AdPosition;
import com.galmetra.bean.ad.AdStrategy;
import com.galmetra.network.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdHelper {
    public static final String CHANNEL_BAIDU = "BAIDU";
    public static final String CHANNEL_QQ = "QQ";
    public static final String CHANNEL_TOUTIAO = "TOUTIAO";
    public static final String CHANNEL_QQ_TEMPLATE = "qqTemplate";
    public static final String TAG = "AdHelper";

    /**
     * disposeAll disposes and nulls each of these subscription handles; loadDisposable also guards
     * loadAd against starting a second load.
     */
    private Disposable bannerDisposable;
    private Disposable drawDisposable;
    private Disposable loadDisposable;
    private Disposable feedDisposable;
    private Disposable retryDisposable;
    private Disposable rewardDisposable;
    private Disposable splashDisposable;
    private Disposable nativeDisposable;
    private Disposable pendingDisposable;

    private Disposable interstitialDisposable;
    /**
     * Maps a key built by getQueue from channel, appId and positionId to the ads received for that
     * position and not yet handed out.
     */
    private ConcurrentHashMap<String, ConcurrentLinkedQueue<AdExpend>> queueMap;
    /**
     * retryCount counts reloads since the last success; maxRetry caps it, so with the value 1 a
     * failed load is retried once and a second failure stops.
     */
    private int retryCount;
    private int maxRetry = 1;
    AdHelper() {
        this.queueMap = new ConcurrentHashMap<>();
    }

    /**
     * Shared by every AdHelper instance; stays null until setStrategy runs or a getter loads it
     * from AdStrategy.get(), which may itself give null.
     */
    private static AdStrategy strategy;

    /**
     * Returns the HelpHolder instance, which the JVM creates once on first access to that holder
     * class.
     */
    public static AdHelper getInstance() {
        AdHelper helper = HelpHolder.INSTANCE;
        return helper != null ? helper : new AdHelper();
    }

    /**
     * A null argument falls back to AdStrategy.get(), so strategy can still end up null and the
     * getters keep their own null checks.
     */
    public static void setStrategy(AdStrategy adStrategy) {
        if (adStrategy != null) {
            strategy = adStrategy;
        } else {
            strategy = AdStrategy.get();
        }

    }

    public static void release() {
        AdHelper adHelper = AdHelper.getInstance();
        adHelper.disposeAll();
    }

    /**
     * Each handle is disposed only when it exists and is still live, then nulled; the queue map is
     * cleared last, dropping every ad cached for any position.
     */
    private void disposeAll() {
        if (splashDisposable != null && !splashDisposable.isDisposed()) {
            splashDisposable.dispose();
            splashDisposable = null;
        }
        if (feedDisposable != null && !feedDisposable.isDisposed()) {
            feedDisposable.dispose();
            feedDisposable = null;
        }
        if (rewardDisposable != null && !rewardDisposable.isDisposed()) {
            rewardDisposable.dispose();
            rewardDisposable = null;
        }

        if (interstitialDisposable != null && !interstitialDisposable.isDisposed()) {
            interstitialDisposable.dispose();
            interstitialDisposable = null;
        }

        if (bannerDisposable != null && !bannerDisposable.isDisposed()) {
            bannerDisposable.dispose();
            bannerDisposable = null;
        }

        if (drawDisposable != null && !drawDisposable.isDisposed()) {
            drawDisposable.dispose();
            drawDisposable = null;
        }
        if (retryDisposable != null && !retryDisposable.isDisposed()) {
            retryDisposable.dispose();
            retryDisposable = null;
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        if (nativeDisposable != null && !nativeDisposable.isDisposed()) {
            nativeDisposable.dispose();
            nativeDisposable = null;
        }

        if (pendingDisposable != null && !pendingDisposable.isDisposed()) {
            pendingDisposable.dispose();
            pendingDisposable = null;
        }

        if (queueMap != null) {
            queueMap.clear();
        }
    }


    /**
     * Gives null when the strategy, its splash section or the splash position is missing, so
     * callers must handle null.
     */
    public AdPosition getSplashPosition() {
        if (strategy == null) {
            strategy = AdStrategy.get();
        }
        if (strategy != null && strategy.splash != null && strategy.splash.adPosition != null) {
            return strategy.splash.adPosition;
        }
        return null;
    }

    /**
     * The splash position of another channel, tried when the splash position fails; null when none.
     */
    public AdPosition getRepairSplashAdPosition() {
        if (strategy == null) {
            strategy = AdStrategy.get();
        }
        return strategy != null && strategy.splash != null ? strategy.splash.repairAdPosition : null;
    }

    /**
     * Unlike the instance getters this never returns null: after AdStrategy.get() it falls back to
     * an empty new AdStrategy.
     */
    public static AdStrategy getStrategy() {
        if (strategy == null) {
            strategy = AdStrategy.get();
        }
        if (strategy == null) {
            strategy = new AdStrategy();
        }
        return strategy;
    }

    /**
     * Never returns null: with no reward video position in the strategy it builds a position with
     * channel "topon" and the fixed app and placement id values below.
     */
    public AdPosition getRewardVideoPosition() {
        if (strategy == null) {
            strategy = AdStrategy.get();
        }
        AdPosition adPosition = null;
        if (strategy != null && strategy.reward_video != null && strategy.reward_video.adPosition != null) {
            adPosition = strategy.reward_video.adPosition;
        }
        if (adPosition == null) {
            adPosition = new AdPosition();
            adPosition.appId = "YOUR_TOPON_APP_ID";
            adPosition.positionId = "YOUR_REWARD_VIDEO_PLACEMENT_ID";
            adPosition.channel = "topon";
        }
        return adPosition;
    }

    public AdPosition getInterstitialPosition() {
        if (strategy == null) {
            strategy = AdStrategy.get();
        }
        return null;
    }

    private boolean loading;

    /**
     * Debug loads put every received ad here instead of into a per-position queue from getQueue.
     */
    private ConcurrentLinkedQueue<AdExpend> expendQueue = new ConcurrentLinkedQueue<>();

    /**
     * Non-debug entry point; synchronized so two callers cannot both pass the active-load check
     * and start two subscriptions.
     */
    private synchronized void loadAd(AdPosition adPosition) {
        loadAd(adPosition, false);
    }

    private void loadAd(AdPosition adPosition, boolean debug) {
        if (loading) {

            return;
        }
        // Only one load subscription at a time: a call made while loadDisposable is still live
        // returns without sending a request.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            return;
        }
        // Every callback below disposes and nulls loadDisposable, which is what lets the next
        // loadAd call pass the guard above.
        loadDisposable = createFeedObservable(adPosition, debug)
                .compose(RxSchedulers.mainThreadTransformer())
                .subscribe(
                        expend -> onAdLoaded(expend),
                        e -> onLoadError(adPosition, e),
                        () -> onLoadComplete());
    }

    /**
     * Success sets retryCount back to 0 so a later failure gets the full retry allowance again;
     * the emitted ad itself is not used here.
     */
    private void onAdLoaded(AdExpend expend) throws Exception {

        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadDisposable = null;
        reset();
        retryCount = 0;


    }

    /**
     * Retries by calling loadAd again. Example with maxRetry 1: first error sees retryCount 0,
     * reloads and raises it to 1; a second error sees 1 and returns without reloading.
     */
    private void onLoadError(AdPosition adPosition, Throwable throwable) throws Exception {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadDisposable = null;

        if (retryCount >= maxRetry) {
            return;
        }
        loadAd(adPosition);
        retryCount++;

    }

    private void onLoadComplete() throws Exception {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadDisposable = null;



    }


    private void reset() {


    }

    /**
     * Observable.create runs requestFeedAd once per subscription, so each subscribe sends a new
     * SDK request.
     */
    private Observable<AdExpend> createFeedObservable(AdPosition adPosition, boolean debug) {
        return Observable
                .create(emitter -> requestFeedAd(adPosition, debug, emitter));
    }


    /**
     * Points the shared SDK manager at this position's appId and the app name, then asks for
     * adCount feed ads sized 640x320 and reports the outcome through the emitter.
     */
    private void requestFeedAd(AdPosition adPosition, boolean debug, ObservableEmitter emitter) throws Exception {

        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(App.getAppContext());
        ttAdManager.setAppId(adPosition.appId);

        ttAdManager.setName(App.getStringFormatted(R.string.app_name));
        TTAdNative mTTAdNative = ttAdManager.createAdNative(App.getAppContext());
        // A missing or non-positive adCount still requests one ad, e.g. 0 becomes 1.
        int adCount = adPosition.adCount > 0 ? adPosition.adCount : 1;
        mTTAdNative.loadFeedAd(new AdSlot.Builder()
                .setCodeId(adPosition.positionId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(adCount) //请求广告数量
                .setImageAcceptedSize(640, 320)
                .setUserID(App.getUid())//用户id
                .setOrientation(2)//期望视频的播放方向
                .setMediaExtra("media_extra") //附加参数
                .build(), new TTAdNative.FeedAdListener() {


            @Override
            public void onError(int code, String message) {
                Logger.t(TAG).d("loadFeedAd toutiao  onError message %s ", message);
                // RxJava ignores onComplete after onError, so the subscriber sees only the error
                // and takes the retry path.
                emitter.onError(new Throwable(message));
                emitter.onComplete();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // A null or empty list is reported as an error, so it also counts toward the retry
                // limit.
                if (list == null || list.isEmpty()) {
                    emitter.onError(new Throwable("没有广告"));
                    emitter.onComplete();
                    return;
                }
                Logger.t(TAG).d("loadFeedAd toutiao onFeedAdLoad ads %s ", list.size());
                AdExpend adExpend = new AdExpend();
                // In debug mode every ad goes to expendQueue and the emitted AdExpend is the empty
                // one created above.
                if (debug) {
                    for (int i = 0; i < list.size(); i++) {
                        TTFeedAd ttFeedAd = list.get(i);
                        expendQueue.add(new AdExpend(ttFeedAd));
                    }
                } else {
                    // Example: with an empty queue and 3 ads returned, all 3 are appended, the
                    // first is polled and emitted, and 2 stay queued for this position.
                    for (int i = 0; i < list.size(); i++) {
                        TTFeedAd ttFeedAd = list.get(i);
                        getQueue(adPosition).add(new AdExpend(ttFeedAd));
                    }
                    // poll takes the head of the queue, which can be an ad left from an earlier
                    // load rather than one from this response.
                    adExpend = getQueue(adPosition).poll();
                    if (adExpend == null) {
                        adExpend = new AdExpend();
                    }
                }

                // Tags the emitted ad with its position so the subscriber knows which placement it
                // came from.
                adExpend.adPosition = adPosition;
                emitter.onNext(adExpend);
                emitter.onComplete();
            }

        });
    }


    /**
     * Non-debug shorthand; the ads go to the per-position queue.
     */
    private Observable<AdExpend> createDrawObservable(AdPosition adPosition) {
        return createDrawObservable(adPosition, false);
    }

    private Observable<AdExpend> createDrawObservable(AdPosition adPosition, boolean debug) {
        return Observable
                .create(emitter -> requestDrawFeedAd(adPosition, debug, emitter));
    }

    /**
     * Same flow as requestFeedAd but for draw-feed ads at 1080x1920; the log line checks the list
     * for null itself because it runs before the empty-list check.
     */
    private void requestDrawFeedAd(AdPosition adPosition, boolean debug, ObservableEmitter emitter) throws Exception {

        TTAdManager ttAdManager = TTAdManagerFactory.getInstance(App.getAppContext());
        ttAdManager.setAppId(adPosition.appId);

        ttAdManager.setName(App.getStringFormatted(R.string.app_name));
        TTAdNative mTTAdNative = ttAdManager.createAdNative(App.getAppContext());
        int adCount = adPosition.adCount > 0 ? adPosition.adCount : 1;
        mTTAdNative.loadDrawFeedAd(new AdSlot.Builder()
                .setCodeId(adPosition.positionId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(adCount) //请求广告数量
                .setImageAcceptedSize(1080, 1920)
                .setUserID(App.getUid())//用户id
                .setOrientation(2)//期望视频的播放方向
                .setMediaExtra("media_extra") //附加参数
                .build(), new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.t(TAG).d("loadDrawFeedAd toutiao onError message %s ", message);
                emitter.onError(new Throwable(message));
                emitter.onComplete();
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                Logger.t(TAG).d("loadDrawFeedAd toutiao onDrawFeedAdLoad ads %s ", list == null ? 0 : list.size());
                if (list == null || list.isEmpty()) {
                    emitter.onError(new Throwable("没有广告"));
                    emitter.onComplete();
                    return;
                }
                AdExpend adExpend = new AdExpend();
                if (debug) {
                    for (int i = 0; i < list.size(); i++) {
                        TTDrawFeedAd ttFeedAd = list.get(i);

                        expendQueue.add(new AdExpend(ttFeedAd));
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        TTDrawFeedAd ttFeedAd = list.get(i);
                        getQueue(adPosition).add(new AdExpend(ttFeedAd));
                    }
                    adExpend = getQueue(adPosition).poll();
                    if (adExpend == null) {
                        adExpend = new AdExpend();
                    }
                }


                adExpend.adPosition = adPosition;
                emitter.onNext(adExpend);
                emitter.onComplete();
            }
        });
    }


    /**
     * Synchronized so two callers asking for a new key get the same queue instead of each putting
     * its own. The key uses hashCodes of appId and positionId; if building it throws, the key
     * keeps its initial value, so every such position shares one queue.
     */
    private synchronized ConcurrentLinkedQueue<AdExpend> getQueue(AdPosition adPosition) {
        String key = "";
        try {
            key = adPosition.channel + "_" + adPosition.appId.hashCode() + "_" + adPosition.positionId.hashCode();
        } catch (Exception e) {
        }
        ConcurrentLinkedQueue<AdExpend> queue = queueMap.get(key);
        if (queue == null) {
            ConcurrentLinkedQueue<AdExpend> newQueue = new ConcurrentLinkedQueue<>();
            queueMap.put(key, newQueue);
            return newQueue;
        }
        return queue;
    }






    /**
     * debug模式 长摁可查看广告信息
     *
     * @param adPosition
     */
    public static void setDebugLongClick(Context context, View view, AdPosition adPosition) {
        // Outside debug mode no listener is attached, so long press keeps its normal behaviour.
        if (!App.isDebugMode()) return;
        view.setOnLongClickListener(v -> {
            return showAdInfoDialog(context, adPosition, v);
        });
    }

    /**
     * Builds parallel key and value lists for ArticleInfoAdapter; a null position gives an empty
     * list. Returning false leaves the long click unconsumed, so other long-click handling still
     * runs.
     */
    private static boolean showAdInfoDialog(Context context, AdPosition adPosition, View v) {
        ListView listView = (ListView) View.inflate(context, R.layout.fragment_list, null);
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        if (adPosition != null) {
            values.add(adPosition.appId);
            values.add(adPosition.positionId);
            values.add(adPosition.channel);


            values.add(String.valueOf(adPosition.adCount));
            values.add(String.valueOf(adPosition.minLimit));

            keys.add("appId" + "=" + adPosition.appId);
            keys.add("positionId" + "=" + adPosition.positionId);
            keys.add("channel" + "=" + adPosition.channel);


            keys.add("adCount" + "=" + adPosition.adCount);
            keys.add("minLimit" + "=" + adPosition.minLimit);
        }
        ArticleInfoAdapter adapter = new ArticleInfoAdapter(context, keys, values);
        listView.setAdapter(adapter);
        new AlertDialog.Builder(context)
                .setTitle("广告")
                .setView(listView)
                .show();
        return false;

    }

    /**
     * Feed test position on the "topon" channel; it shares its appId value with the draw, splash
     * and reward fallback positions.
     */
    public static AdPosition getTestFeedPosition() {
        AdPosition adPosition = new AdPosition();
        adPosition.appId = "YOUR_TOPON_APP_ID";
        adPosition.positionId = "YOUR_FEED_PLACEMENT_ID";
        adPosition.channel = "topon";
        return adPosition;

    }

    public static AdPosition getTestDrawPosition() {
        AdPosition adPosition = new AdPosition();
        adPosition.appId = "YOUR_TOPON_APP_ID";
        adPosition.positionId = "YOUR_DRAW_PLACEMENT_ID";
        adPosition.channel = "topon";
        return adPosition;

    }

    public static AdPosition getTestSplashPosition() {
        AdPosition adPosition = new AdPosition();
        adPosition.appId = "YOUR_TOPON_APP_ID";
        adPosition.positionId = "YOUR_SPLASH_PLACEMENT_ID";
        adPosition.channel = "topon";
        return adPosition;

    }


    /**
     * Holder idiom: INSTANCE is built lazily and only once, on the first getInstance call, with
     * the JVM's class initialisation guarding against concurrent creation.
     */
    private static class HelpHolder {
        private static final AdHelper INSTANCE = new AdHelper();
    }






}
