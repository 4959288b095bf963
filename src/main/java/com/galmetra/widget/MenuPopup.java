package com.galmetra.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Drop-down menu from a layout: tapping any child with an id closes the menu and hands that child
 * to the click listener; tapping outside just closes it.
 */
public class MenuPopup extends PopupWindow {

    /**
     * @param tag kept as the menu view's tag
     */
    public MenuPopup(Activity activity, int layoutId, View.OnClickListener listener, Object tag) {
        super(LayoutInflater.from(activity).inflate(layoutId, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().setTag(tag);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        bindItems(getContentView(), listener);
    }

    private void bindItems(View view, View.OnClickListener listener) {
        if (view != getContentView() && view.getId() != View.NO_ID) {
            view.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindItems(group.getChildAt(i), listener);
            }
        }
    }
}
