package com.galmetra.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * In full-screen activities adjustResize does not shrink the content for the soft keyboard
 * (Android issue 5497): this sets the content's height to the visible area itself.
 */
public class AndroidBug5497Workaround {
    private static final Map<View, Boolean> assisted = new WeakHashMap<>();
    private final View content;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        ViewGroup frame = activity.findViewById(android.R.id.content);
        View child = frame == null ? null : frame.getChildAt(0);
        if (child != null && assisted.put(child, Boolean.TRUE) == null) {
            new AndroidBug5497Workaround(child);
        }
    }

    private AndroidBug5497Workaround(View content) {
        this.content = content;
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeContent);
    }

    private void resizeContent() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // A difference over a quarter of the screen is taken as the keyboard.
        params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
