/*
 * Holds WeChat sharing constants and a lookup from app id to app secret.
 */
package com.galmetra.share.config;

import java.util.HashMap;

public class ShareConstants {

    public static final String DEFAULT_WX_ID = "YOUR_WECHAT_APP_ID";
    public static final String DEFAULT_WX_SECRET = "YOUR_WX_APP_SECRET";
    private static HashMap<String, String> wx_key_secret = new HashMap<>();

    static {
        // The map holds one entry, pairing the default id with the default secret.
        wx_key_secret.put("YOUR_WECHAT_APP_ID", "YOUR_WX_APP_SECRET");
    }

    /**
     * Returns null for any id that is not in the map.
     */
    public static String getWxSecret(String wxId) {
        return wx_key_secret.get(wxId);
    }

}
