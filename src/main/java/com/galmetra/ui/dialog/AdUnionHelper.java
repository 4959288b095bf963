/*
 * Loads one ad for an AdPosition and then shows it in a container or hands it to a callback,
 * depending on the mode. load() sends MODE_INTERSTITIAL to a TopOn interstitial that shows itself.
 * Every other mode is sent by channel: "TOUTIAO" to the Bytedance feed loader and "topon" to
 * ATNative. When a feed ad arrives it is wrapped in AdExpend and kept in the adExpend field. The
 * mode then picks renderFeedAd, notifyAdLoaded or renderTopOnAd. finishCallback runs when there is
 * no usable channel, a load fails or nothing comes back. setSize must run before load() for the
 * TopOn sizing to take effect.
 */
package com.galmetra.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.orhanobut.logger.Logger;
import com.reyun.tracking.sdk.Tracking;
import com.galmetra.App;
import com.galmetra.adapter.adapter.ArticleInfoAdapter;
import com.galmetra.bean.AdExpend;
import com.galmetra.bean.SubmitResponse;
import com.galmetra.bean.ad.AdPosition;
import com.galmetra.control.Logcat;
import com.galmetra.control.glideimageview.GlideImageView;
import com.galmetra.control.util.UnitUtils;
import com.galmetra.helper.AdHelper;
import com.galmetra.network.action.Action1;
import com.galmetra.utils.AdUtils;
import com.galmetra.utils.CompatUtils;
import com.galmetra.utils.RunUtils;
import com.galmetra.warmtown.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdUnionHelper {

    public static final String TAG = AdUnionHelper.class.getSimpleName();
    /**
     * Holds one of the MODE_ constants. AdViewTemplate is an empty annotation with no checks, so
     * it documents the value but does not restrict it.
     */
    @AdViewTemplate
    private int mode;
    private Context context;
    private AdPosition position;
    private ViewGroup container;
    /**
     * A width of 0 or less makes loadTopOnAd use App.screenWidth and store that value back here.
     * bindTopOnView later uses this field as the container width.
     */
    private int width;
    /**
     * Read only by bindTopOnView, so it stays 0 unless setSize was called.
     */
    private int height;
    /**
     * Created on the first TopOn load and reused afterwards. Its listener keeps the position
     * passed on that first call.
     */
    private ATNative atNative;
    /**
     * The most recently loaded ad. The render paths and notifyAdLoaded read it instead of taking a
     * parameter.
     */
    private AdExpend adExpend;
    private Action1<AdExpend> resultCallback;
    private Runnable finishCallback;

    /**
     * Set when an interstitial is requested before it is ready, and cleared once
     * onInterstitialAdLoaded shows it. As a result only the first load after the request shows the
     * ad on its own.
     */
    boolean showWhenLoaded = false;

    /**
     * Must be called before load(), because loadTopOnAd and bindTopOnView read these fields.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public AdUnionHelper(Context context, AdPosition position, ViewGroup container, @AdViewTemplate int mode, Action1<AdExpend> resultCallback, Runnable finishCallback) {
        this.context = context;
        this.position = position;
        this.container = container;
        this.mode = mode;
        this.finishCallback = finishCallback;
        this.resultCallback = resultCallback;
    }

    /**
     * Fills in a missing response, ad_info or reward_video_ad (or its positionId) with
     * AdHelper.getTestFeedPosition(). This changes the caller's SubmitResponse object in place.
     * The position is then taken from getBigImageAd() on the patched response.
     */
    public AdUnionHelper(Context context, SubmitResponse submitResponse, ViewGroup container, @AdViewTemplate int mode, Action1<AdExpend> resultCallback, Runnable finishCallback) {
        this.context = context;
        if (submitResponse == null) {
            submitResponse = new SubmitResponse();
            SubmitResponse.AdRewardInfoBean adInfo = new SubmitResponse.AdRewardInfoBean();
            adInfo.reward_video_ad = AdHelper.getTestFeedPosition();
            submitResponse.ad_info = adInfo;
        } else if (submitResponse.ad_info == null) {
            submitResponse.ad_info = new SubmitResponse.AdRewardInfoBean();
            submitResponse.ad_info.reward_video_ad = AdHelper.getTestFeedPosition();
        } else if (submitResponse.ad_info.reward_video_ad == null || submitResponse.ad_info.reward_video_ad.positionId == null) {
            submitResponse.ad_info.reward_video_ad = AdHelper.getTestFeedPosition();
        }

        this.position = submitResponse.getBigImageAd();
        this.container = container;
        this.mode = mode;
        this.finishCallback = finishCallback;
        this.resultCallback = resultCallback;
    }

    /**
     * Starts the asynchronous load; the results come back through the SDK listeners, not through a
     * return value.
     */
    public void load() {
        // The interstitial path ignores the container and the channel and uses only
        // position.positionId.
        if (mode == MODE_INTERSTITIAL) {
            showInterstitial();
        } else {

            // The container stays hidden until a render path makes it visible. In MODE_CALLBACK
            // nothing here shows it again, and the caller may pass no container.
            if (container != null) {
                container.setVisibility(View.INVISIBLE);
            }

            if (null != position && !TextUtils.isEmpty(position.channel)) {
                // Channel names are compared case-sensitively, so "toutiao" or "TopOn" falls
                // through to the finish branch.
                if ("TOUTIAO".equals(position.channel)) {
                    loadToutiaoAd(position, finishCallback);
                } else if ("topon".equals(position.channel)) {
                    loadTopOnAd(position, finishCallback);
                } else {
                    // An unknown channel counts as "no ad" and ends the flow at once.
                    if (finishCallback != null) {
                        finishCallback.run();
                    }
                }
            } else {
                if (finishCallback != null) {
                    finishCallback.run();
                }
            }
        }
    }

    private void loadTopOnAd(final AdPosition position, Runnable finish) {
        // The guard makes sure only one ATNative exists per helper; a second load() simply sends
        // another request.
        if (atNative == null) {
            atNative = new ATNative(context, position.positionId, new ATNativeNetworkListener() {

                @Override
                public void onNativeAdLoaded() {

                    Logger.t(TAG).d("native ad onNativeAdLoaded------------- ");

                    // The ad is read from the field instead of a parameter, because the listener
                    // is built before atNative is assigned.
                    NativeAd nativeAd = atNative.getNativeAd();
                    adExpend = new AdExpend(nativeAd, position);

                    // MODE_INTERSTITIAL never reaches this point, because load() sends it
                    // elsewhere, so no ad is handled for that mode here.
                    if (mode == MODE_FEED_VIEW) {
                        renderFeedAd();
                    } else if (mode == MODE_CALLBACK) {
                        notifyAdLoaded();
                    } else if (mode == MODE_TOPON_VIEW) {
                        renderTopOnAd();
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    Tracking.setAdShow("csj", position.positionId, "0");
                    Logger.t(TAG).d("native ad onNativeAdLoadFail------------- %s", adError.getPlatformMSG());
                    if (finish != null) {
                        finish.run();
                    }
                }
            });
        }


        Map<String, Object> localExtra = new HashMap<>();
        // Example: with setSize never called, width is 0, so App.screenWidth (say 1080) is stored
        // and sent as both key_width and tt_image_width.
        if (width > 0) {
            width = width - UnitUtils.dpToPx(context, 0);
        } else {
            width = (int) App.screenWidth;
        }

        localExtra.put("key_width", width);//广告宽度
        localExtra.put("tt_image_width", width);//广告px宽度

        localExtra.put("tt_image_height", 0);
        localExtra.put("gdtad_height", -2);//广点通 广告高度


        atNative.setLocalExtra(localExtra);
        // The request is asynchronous; onNativeAdLoaded or onNativeAdLoadFail on the listener
        // above reports the result.
        atNative.makeAdRequest();
    }

    /**
     * Only in debug mode does a long press on bindView open a dialog listing the ad position's
     * settings.
     */
    public static void bindDebugLongClick(Context context, View bindView, AdExpend adExpend) {
        if (App.isDebugMode()) {
            bindView.setOnLongClickListener(v -> showAdInfoDialog(context, adExpend, v));
        }
    }

    /**
     * Shows appId, positionId, channel, adCount and minLimit as label/value rows, or an empty list
     * when adPosition is null. Returning false leaves the long click unconsumed.
     */
    private static boolean showAdInfoDialog(Context context, AdExpend adExpend, View v) {
        final ListView mListView = (ListView) View.inflate(context, R.layout.fragment_list, null);
        AdPosition adPosition = adExpend.adPosition;
        ArrayList values, labels;
        values = new ArrayList<String>();
        labels = new ArrayList<String>();
        if (adPosition != null) {
            values.add(adPosition.appId);
            values.add(adPosition.positionId);
            values.add(adPosition.channel);
            values.add(String.valueOf(adPosition.adCount));
            values.add(String.valueOf(adPosition.minLimit));


            labels.add("appId=" + adPosition.appId);
            labels.add("positionId=" + adPosition.positionId);
            labels.add("channel=" + adPosition.channel);
            labels.add("adCount=" + adPosition.adCount);
            labels.add("minLimit=" + adPosition.minLimit);
        }


        mListView.setAdapter(new ArticleInfoAdapter(context, labels, values));
        new AlertDialog.Builder(context)
                .setTitle("广告")
                .setView(mListView)
                .show();

        return false;
    }

    /**
     * Expects the container to hold ad_image, ad_logo, ad_title and ad_action views. Only a
     * Toutiao feed ad is filled in and shown. For any other ad the image is only resized and the
     * container stays invisible, as load() left it.
     */
    private void renderFeedAd() {
        if (adExpend != null) {
            adExpend.adPosition = position;

            bindDebugLongClick(context, container, adExpend);

            GlideImageView adImage = container.findViewById(R.id.ad_image);
            TextView tv_logo = container.findViewById(R.id.ad_logo);
            TextView ad_title = container.findViewById(R.id.ad_title);
            TextView ad_action = container.findViewById(R.id.ad_action);

            // The container may still have width 0 before layout, so the image size is worked out
            // again on each layout pass. The listener is never removed, so it also runs on every
            // later layout.
            container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int ad_width = container.getWidth() - UnitUtils.dpToPx(
                            App.getAppContext(),
                            12);
                        if (adImage != null) {
                            ViewGroup.LayoutParams layoutParams = adImage.getLayoutParams();
                            layoutParams.width = ad_width;
                            layoutParams.height = (int) (ad_width * 1080f / 1920f);
                            adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            adImage.requestLayout();

                        }
                    }
                });

            // Sets a 16:9 size now, from the current width minus 12dp. Example: a 1080px container
            // where 12dp comes to 36px gives 1044 wide and 1044*1080/1920 = 587 high.
            int ad_width = container.getWidth() - UnitUtils.dpToPx(App.getAppContext(), 12);
            ViewGroup.LayoutParams layoutParams = adImage.getLayoutParams();
            int ad_height = (int) (ad_width * 1080f / 1920f);
            layoutParams.width = ad_width;
            layoutParams.height = ad_height;
            adImage.setScaleType(ImageView.ScaleType.FIT_XY);
            adImage.requestLayout();

            if (adExpend.ttFeedAd != null) {
                {
                    CompatUtils.setVisible(container, true);
                    TTFeedAd ad = adExpend.ttFeedAd;
                    Pair<String, String> pairs = AdUtils.getTitleAndDesc(ad.getTitle(), ad.getDescription());
                    ad_title.setText(pairs.first);

                    // Only the first valid image is shown. Without an image, the view keeps
                    // whatever it held before.
                    if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                        TTImage image = ad.getImageList().get(0);
                        if (image != null && image.isValid()) {
                            // Loads the image at the same size as the layout above, with
                            // img_default as the fallback drawable.
                            adImage.apply(new RequestOptions().override(ad_width, ad_height))
                                   .load(image.getImageUrl(), R.drawable.img_default);
                        }
                    }

                    tv_logo.setCompoundDrawablePadding(UnitUtils.dpToPx(App.getAppContext(), 2));
                    Drawable drawableLeft = App.getResDrawable(R.drawable.toutiao_small);

                    // setCompoundDrawables draws with the drawable's own bounds, so they must be
                    // set first or the logo would not show.
                    drawableLeft.setBounds(0,
                                           0,
                                           drawableLeft.getMinimumWidth(),
                                           drawableLeft.getMinimumHeight());
                    tv_logo.setCompoundDrawables(drawableLeft, null, null, null);

                    // Both the whole container and the action view count as click and creative
                    // areas for the ad.
                    List<View> clickViewList = new ArrayList<>();
                    clickViewList.add(container);
                    clickViewList.add(ad_action);

                    List<View> creativeViewList = new ArrayList<>();
                    creativeViewList.add(container);
                    creativeViewList.add(ad_action);
                    // Registration is posted to the UI thread, after the views above have been
                    // filled in.
                    RunUtils.postOnUiThread(()-> {registerFeedInteraction(ad, clickViewList, creativeViewList);});

                }
            }
        }
    }

    /**
     * Registers the container with the ad SDK for click and impression handling. All three
     * callbacks are empty, so nothing is tracked here.
     */
    private void registerFeedInteraction(TTFeedAd ad, List<View> clickViewList, List<View> creativeViewList) {
        ad.registerViewForInteraction(container, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {

            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {

            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {

            }
        });

    }

    public void loadToutiaoAd(final AdPosition position, final Runnable finish) {
        TTAdNative adNativeLoader = TTAdManagerFactory.getInstance(App.getAppContext())
                                                      .createAdNative(App.getAppContext());
        int count;
        // An adCount of 0 or less still asks for one ad.
        if (position.adCount <= 0) {
            count = 1;
        }else{
            count = position.adCount;
        }
        AdSlot adSlot = new AdSlot.Builder().setCodeId(position.positionId)
                                            .setSupportDeepLink(true)
                                            .setAdCount(count)
                                            .setImageAcceptedSize(640, 320)
                                            .setUserID(App.getUid())              //用户id
                                            .setMediaExtra("media_extra") //附加参数
                                            .build();
        adNativeLoader.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Logcat.tag(TAG)
                        .log("头条广告 %s", "onADError: " + message + " code " + code);
                if (finish != null) {
                    finish.run();
                }

                // Reports a failed show for this position after running finish.
                Tracking.setAdShow("csj", position.positionId, "0");
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list == null || list.isEmpty()) {
                    if (finish != null) {
                        finish.run();
                    }
                    return;
                }

                // Only the first ad is used, even when adCount asked for more.
                adExpend = new AdExpend(list.get(0));
                adExpend.adPosition = position;
                if (mode == MODE_FEED_VIEW) {
                    renderFeedAd();
                } else if (mode == MODE_CALLBACK) {
                    notifyAdLoaded();
                } else if (mode == MODE_TOPON_VIEW) {
                    renderTopOnAd();
                }
            }
        });
    }

    /**
     * Used in MODE_CALLBACK: the caller gets the AdExpend and draws it itself. A null callback
     * drops the ad.
     */
    private void notifyAdLoaded() {
        if (resultCallback != null) {
            resultCallback.call(adExpend);
        }
    }

    /**
     * Shows the container and its ad_template_layout child only when adExpend holds a TopOn native
     * ad; otherwise both stay as they were.
     */
    private void renderTopOnAd() {

        if (adExpend != null) {
            ViewGroup mExpressContainer = container.findViewById(R.id.ad_template_layout);

            if (null != adExpend.topOnNativeAd) {
                container.setVisibility(View.VISIBLE);
                mExpressContainer.setVisibility(View.VISIBLE);
                RunUtils.run(() -> {bindTopOnView(mExpressContainer);});
            }
        }
    }

    /**
     * Sets the event and dislike listeners first, then renders the ad into a new ATNativeAdView
     * placed in adContainer. Impressions and clicks are reported under "topon" with the position's
     * id.
     */
    private void bindTopOnView(ViewGroup adContainer) {
        NativeAd nativeAd = adExpend.topOnNativeAd;
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                Logger.t(TAG).d("native onAdImpressed");
                Tracking.setAdShow("topon", adExpend.adPosition.positionId, "1");
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                Logger.t(TAG).d("native onAdClicked");
                Tracking.setAdClick("topon", adExpend.adPosition.positionId);
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                Logger.t(TAG).d("native onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                Logger.t(TAG).d("native onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                Logger.t(TAG).d("native onAdVideoProgress");
            }
        });

        ATNativeDislikeListener dislikeListener = new ATNativeDislikeListener() {

            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo adInfo) {
                Logger.t(TAG).d("native onAdCloseButtonClick");
                // The close button empties and hides the template layout; the outer container
                // keeps its visibility.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
        };

        nativeAd.setDislikeCallbackListener(dislikeListener);

        try {
            ATNativeAdView anyThinkNativeAdView = new ATNativeAdView(context);
            FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adViewParams.gravity = Gravity.CENTER;
            anyThinkNativeAdView.setLayoutParams(adViewParams);


            // Uses the sizes from the fields: width as set by loadTopOnAd, and height as passed to
            // setSize, or 0.
            adContainer.getLayoutParams().width = width ;
            adContainer.getLayoutParams().height = height ;
            // Earlier ad views are removed first, so rendering again replaces the ad instead of
            // stacking a second one.
            adContainer.removeAllViews();
            adContainer.addView(anyThinkNativeAdView);

            NativeDemoRender nativeDemoRender = new NativeDemoRender(context);

            nativeDemoRender.setOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                }
            });
            nativeDemoRender.setDislikeListener(dislikeListener);

            // Renders first, then prepare() registers the views the renderer reports for click
            // tracking; the order matters because those views come from the render.
            nativeAd.renderAdView(anyThinkNativeAdView, nativeDemoRender);

            nativeAd.prepare(anyThinkNativeAdView, nativeDemoRender.getTrackedViews(), null);

        } catch (Exception e) {
            Logger.e(e, "renderAdView");
        }
    }

    /**
     * Creates a new ATInterstitial on each call; context must be an Activity because show() takes
     * one. A ready ad is shown at once. Otherwise showWhenLoaded is set and a load is started, and
     * onInterstitialAdLoaded shows it when it arrives.
     */
    public void showInterstitial() {

        ATInterstitial interstitial = new ATInterstitial(context, position.positionId);
        interstitial.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                Logger.t(TAG).d("onInterstitialAdLoaded:");
                // Both checks are needed, so that a reload after a close does not pop up another
                // ad unasked.
                if (interstitial.isAdReady() && showWhenLoaded) {
                    showWhenLoaded = false;
                    interstitial.show((Activity) context);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Logger.t(TAG).d("onInterstitialAdLoadFail:" + adError.getFullErrorInfo());
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                Logger.t(TAG).d("onInterstitialAdShow:" + atAdInfo.getTopOnPlacementId());
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                Logger.t(TAG).d("onInterstitialAdClose:" + atAdInfo.getTopOnPlacementId());
                // Preloads the next ad after a close. showWhenLoaded is already false, so this ad
                // waits for the next request.
                interstitial.load();
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Logger.t(TAG).d("onInterstitialAdVideoError:" + adError.getFullErrorInfo());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }
        });
        //load ad
        if(interstitial.isAdReady()){
            interstitial.show((Activity) context);
        }else{
            showWhenLoaded = true;
            interstitial.load();
        }
    }

    //广告模板布局类型
    public @interface AdViewTemplate {
    }

    /**
     * Renders a Toutiao feed ad into the container's own views.
     */
    public static final int MODE_FEED_VIEW = 0;//信息流广告模板
    /**
     * Hands the loaded AdExpend to resultCallback without drawing it.
     */
    public static final int MODE_CALLBACK = 1;//广告回调
    /**
     * Renders a TopOn native ad into ad_template_layout.
     */
    public static final int MODE_TOPON_VIEW = 2;//TopOn广告模板
    /**
     * Shows a full-screen TopOn interstitial instead of drawing into the container.
     */
    public static final int MODE_INTERSTITIAL = 3;//插页广告

}
