// Stand-in for the GDT (Tencent) ad SDK (not served): an express ad view; render() puts a plain
// placeholder in it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
        if (getChildCount() == 0) {
            TextView view = new TextView(getContext());
            view.setText("广告标题");
            view.setBackgroundColor(0xFFCCCCCC);
            addView(view);
        }
    }
}
