/*
 * Fills one reusable layout with a native ad from the ad SDK and records which child views should
 * respond to clicks. createView inflates the layout once and detaches it from any earlier parent
 * so it can be handed out again. renderAdView clears the previous content, then renders either a
 * template ad, where only the SDK media view is shown, or a self-rendered ad with icon, main
 * media, title, description and source label. The caller sets the dislike and global-layout
 * listeners and reads trackedViews after rendering.
 */
package com.galmetra.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.galmetra.App;
import com.galmetra.warmtown.R;

import java.util.ArrayList;
import java.util.List;

public class NativeDemoRender implements ATNativeAdRenderer<CustomNativeAd> {
    /**
     * Used to create image views in renderAdView; createView uses the context passed to it
     * instead.
     */
    Context context;

    private ATNativeDislikeListener dislikeListener;
    /**
     * Inflated on the first createView and reused for every later one.
     */
    View adView;
    int position;
    /**
     * Added to the view-tree observer only when a template ad is rendered and a listener has been
     * set.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    // 需要响应点击的视图
    List<View> trackedViews = new ArrayList<>();

    public NativeDemoRender(Context context) {
        this.context = context;
    }

    public void setDislikeListener(ATNativeDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    @Override
    public View createView(Context context, int position) {
        if(adView == null){
            adView = LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);
        }
        this.position = position;
        // 复用的视图需先从原父布局中移除
        ViewParent parent = adView.getParent();
        if(parent != null){
            ((ViewGroup)parent).removeView(adView);
        }
        return adView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd nativeAd) {
        // Cleared at the start of each render so the list holds only the current ad's views; read
        // it after renderAdView returns.
        trackedViews.clear();
        TextView title = view.findViewById(R.id.native_ad_title);
        TextView desc = view.findViewById(R.id.native_ad_desc);
        TextView ctaView = view.findViewById(R.id.native_ad_install_btn);
        TextView sourceView = view.findViewById(R.id.native_ad_from);

        FrameLayout contentImageArea = view.findViewById(R.id.native_ad_content_image_area);

        FrameLayout iconArea = view.findViewById(R.id.native_ad_image);
        View closeButton = view.findViewById(R.id.native_ad_close);
        View qqAdContainer = view.findViewById(R.id.qq_ad_container);

        ImageView logoView = view.findViewById(R.id.native_ad_logo);

        // 重置字段
        title.setText("");
        desc.setText("");
        ctaView.setText("");
        sourceView.setText("");
        title.setText("");
        // Old icons are removed and the logo is hidden so a reused layout keeps nothing from the
        // previous ad.
        iconArea.removeAllViews();
        logoView.setVisibility(View.GONE);

        View videoView;

        // The media view is requested with the content area's current width, which is 0 if the
        // area has not been laid out yet.
        videoView = nativeAd.getAdMediaView(contentImageArea, contentImageArea.getWidth());
        // 默认不展示关闭按钮
        closeButton.setVisibility(View.GONE);

        // 如果是模版渲染广告
        if (nativeAd.isNativeExpress()) {

            title.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
            ctaView.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            iconArea.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

            // The SDK view may still be attached to a container from an earlier render, and a view
            // that has a parent cannot be added again.
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            if(adView != null){
                if(globalLayoutListener != null){
                    adView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                }
            }

            contentImageArea.removeAllViews();//Add Media For AdContainer.
            // Template content keeps its own height (WRAP_CONTENT), and the early return leaves
            // trackedViews empty for this ad.
            contentImageArea.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return;
        }else{ // 普通原生广告
            title.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
            // The call-to-action view stays hidden for self-rendered ads, although its text is set
            // below and it is still tracked.
            ctaView.setVisibility(View.GONE);
            iconArea.setVisibility(View.VISIBLE);
        }

        View adIconView = nativeAd.getAdIconView();
        // The fallback image view is built on every render, but it is attached and tracked only
        // when the SDK gives no icon view; an SDK icon view is added without being tracked.
        ATNativeImageView fallbackImageView = new ATNativeImageView(context);
        if (adIconView == null) {
            iconArea.addView(fallbackImageView);//Add Normal Icon image.
            fallbackImageView.setImage(nativeAd.getIconImageUrl());
            trackedViews.add(fallbackImageView);
        } else {
            iconArea.addView(adIconView);
        }


        // With a media view, it fills the whole area (MATCH_PARENT both ways). Without one, a main
        // image is loaded from its URL, placed at index 0 and tracked.
        if (videoView != null) {
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            contentImageArea.removeAllViews();//Add Media For AdContainer.
            contentImageArea.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ATNativeImageView mainImageView = new ATNativeImageView(context);
            mainImageView.setImage(nativeAd.getMainImageUrl());
            FrameLayout.LayoutParams mainImageParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainImageView.setLayoutParams(mainImageParam);
            contentImageArea.removeAllViews();
            contentImageArea.addView(mainImageView, 0, mainImageParam);//Add Normal Main image.
            trackedViews.add(mainImageView);
        }

        title.setText(nativeAd.getTitle());
        desc.setText(nativeAd.getDescriptionText());
        ctaView.setText(nativeAd.getCallToActionText());

        // The source label is shown only for a non-empty getAdFrom, on the alpha_10_black colour;
        // otherwise it is removed from the layout.
        if (!TextUtils.isEmpty(nativeAd.getAdFrom())) {
            sourceView.setText(nativeAd.getAdFrom() != null? nativeAd.getAdFrom() : "");
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setBackgroundColor(App.getResColor(R.color.alpha_10_black));
        }else{
            sourceView.setVisibility(View.GONE);
        }

        // 添加关闭按钮点击事件
        closeButton.setOnClickListener(v -> {
            onDislikeClick(v);
        });

        // These four are added after any image views above, for both the icon and the media cases.
        trackedViews.add(title);
        trackedViews.add(desc);
        trackedViews.add(ctaView);
        trackedViews.add(qqAdContainer);
    }

    /**
     * Forwards the close tap to the dislike listener with null arguments; without a listener the
     * tap does nothing.
     */
    private void onDislikeClick(View view) {
        if(dislikeListener != null){
            dislikeListener.onAdCloseButtonClick(null, null);
        }
    }

    // 返回广告内容区域视图
    public View getContentImageArea() {
        // Null until createView has inflated the layout.
        if(adView != null){
            return adView.findViewById(R.id.native_ad_content_image_area);
        }
        return null;
    }

    public void setOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.globalLayoutListener = listener;
    }

    /**
     * Returns the live list rather than a copy, so the next renderAdView clears what the caller
     * holds.
     */
    public List<View> getTrackedViews() {
        return trackedViews;
    }
}
