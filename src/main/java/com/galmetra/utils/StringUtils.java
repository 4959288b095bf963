package com.galmetra.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Texts for display.
 */
public class StringUtils {

    public static String safeText(String text) {
        return text == null ? "" : text;
    }

    /**
     * At most two decimals, no trailing zeros: 2.5 -> "2.5", 3 -> "3", 0.305 -> "0.31".
     */
    public static String formatNumber(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * A numeric text through formatNumber ("0.30" -> "0.3"); any other text as it is.
     */
    public static String formatAmount(String amount) {
        try {
            return formatNumber(Double.parseDouble(amount.trim()));
        } catch (Exception e) {
            return safeText(amount);
        }
    }

    /**
     * scheme://host[:port] of the url, "" when it has none.
     */
    public static String extractServerUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }
}
