// Stand-in for XPopup com.lxj.xpopup.core.BasePopupView (not served here): a full-screen overlay
// on the activity's decor view holding the content inflated from getImplLayoutId().
// O0000OOo() shows (created O0000o0() once, then shown O00oOooo()); O0000oO() dismisses
// (then dismissed O0000ooo()). A tap on the dimmed area outside the content dismisses too.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x7f000000);
        setOnClickListener(v -> O0000oO());
    }

    protected abstract int getImplLayoutId();

    /** Gravity of the content inside the overlay. */
    protected abstract int getContentGravity();

    public BasePopupView O0000OOo() {
        if (getParent() != null) {
            return this;
        }
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof Activity)) {
            return this;
        }
        ViewGroup decor = (ViewGroup) ((Activity) c).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.gravity = getContentGravity();
            content.setClickable(true);
            addView(content, lp);
            O0000o0();
        }
        O00oOooo();
        return this;
    }

    public void O0000oO() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        O0000ooo();
    }

    /** Created: the content is inflated, called once before the first shown. */
    protected void O0000o0() {
    }

    /** Shown. */
    protected void O00oOooo() {
    }

    /** Dismissed. */
    protected void O0000ooo() {
    }
}
