// Stand-in for XPopup com.lxj.xpopup.XPopup (not served here): Builder(Context).asCustom(popup)
// hands back the popup, whose show() shows it.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            return popup;
        }
    }
}
