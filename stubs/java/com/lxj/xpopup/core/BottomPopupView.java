// Stand-in for XPopup com.lxj.xpopup.core.BottomPopupView (not served here): content at the bottom.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentGravity() {
        return Gravity.BOTTOM;
    }
}
