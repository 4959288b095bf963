// Stand-in for the TopOn ad SDK (not served): an ad image view; with no network, setImage only
// keeps the URL and draws a plain grey placeholder.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
        setTag(url);
        setBackgroundColor(0xFFCCCCCC);
    }
}
