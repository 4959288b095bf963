/*
 * Turns numeric text into an int, falling back to a default rather than throwing.
 */
package com.galmetra.utils;

import android.text.TextUtils;

/**
 * Numbers sent as text.
 */
public class BaseDataParse {

    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int defValue) {
        if (TextUtils.isEmpty(text)) {
            return defValue;
        }
        try {
            // Surrounding spaces are trimmed first: " 42 " gives 42, while "4.2", "abc" or a value
            // past int range give defValue.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
