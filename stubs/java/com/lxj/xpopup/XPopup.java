// Stand-in for XPopup com.lxj.xpopup.XPopup (not served here): Builder(Context).O000000o(popup)
// (asCustom) hands back the popup, whose O0000OOo() shows it.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BasePopupView O000000o(BasePopupView popup) {
            return popup;
        }
    }
}
