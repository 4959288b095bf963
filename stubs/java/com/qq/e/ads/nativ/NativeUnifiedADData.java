// Stand-in for the GDT (Tencent) ad SDK (not served): a native ad with plain title, description and
// image URLs; binding to views does nothing.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public class NativeUnifiedADData {
    public String getTitle() {
        return "广告标题";
    }

    public String getDesc() {
        return "广告描述";
    }

    public String getImgUrl() {
        return "https://example.com/ad.jpg";
    }

    public String getIconUrl() {
        return "https://example.com/ad_icon.png";
    }

    public void bindAdToView(Context context, NativeAdContainer container,
                             FrameLayout.LayoutParams params, List<View> clickViews) {
    }
}
