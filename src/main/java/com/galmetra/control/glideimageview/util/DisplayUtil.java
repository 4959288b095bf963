/*
 * Reads the screen density factor from the context's display metrics, for example 3.0 on an xxhdpi
 * screen.
 */
package com.galmetra.control.glideimageview.util;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
