// Stand-in for the TopOn ad SDK (not served): a native ad's content: plain title, texts and image
// URLs, a grey placeholder as media view, no icon view (the app then shows the icon URL).
package com.anythink.nativead.unitgroup.api;

import android.content.Context;
import android.view.View;

public class CustomNativeAd {
    private final Context context;

    public CustomNativeAd(Context context) {
        this.context = context;
    }

    public View getAdMediaView(Object... args) {
        View view = new View(context);
        view.setBackgroundColor(0xFFCCCCCC);
        return view;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public View getAdIconView() {
        return null;
    }

    public String getIconImageUrl() {
        return "https://example.com/ad_icon.png";
    }

    public String getMainImageUrl() {
        return "https://example.com/ad.jpg";
    }

    public String getTitle() {
        return "广告标题";
    }

    public String getDescriptionText() {
        return "广告描述";
    }

    public String getCallToActionText() {
        return "查看详情";
    }

    public String getAdFrom() {
        return "广告";
    }
}
