package com.galmetra.utils;

import android.view.View;

public class CompatUtils {
    /**
     * VISIBLE or GONE; a null view is skipped.
     */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
