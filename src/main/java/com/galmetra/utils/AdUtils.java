package com.galmetra.utils;

import android.text.TextUtils;
import android.util.Pair;

public class AdUtils {
    /**
     * (title, description) of an ad; the description stands in for a missing title.
     */
    public static Pair<String, String> getTitleAndDesc(String title, String description) {
        if (TextUtils.isEmpty(title)) {
            return new Pair<>(StringUtils.safeText(description), "");
        }
        return new Pair<>(title, StringUtils.safeText(description));
    }
}
