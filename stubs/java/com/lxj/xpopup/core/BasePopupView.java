// Stand-in for XPopup com.lxj.xpopup.core.BasePopupView (not served here): a full-screen overlay
// on the activity's decor view holding the content inflated from getImplLayoutId().
// show() shows (created onCreate() once, then shown onShow()); dismiss() dismisses
// (then dismissed onDismiss()). A tap on the dimmed area outside the content dismisses too.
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
        setOnClickListener(v -> dismiss());
    }

    protected abstract int getImplLayoutId();

    /** Gravity of the content inside the overlay. */
    protected abstract int getContentGravity();

    public BasePopupView show() {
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
            onCreate();
        }
        onShow();
        return this;
    }

    public void dismiss() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
    }

    /** Created: the content is inflated, called once before the first shown. */
    protected void onCreate() {
    }

    /** Shown. */
    protected void onShow() {
    }

    /** Dismissed. */
    protected void onDismiss() {
    }
}
