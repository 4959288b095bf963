/*
 * Holds the base URLs and the page URLs built from them, and produces the common query parameters
 * appended to API URLs. The three page URLs are resolved once, in the static initializer, through
 * NetUtils.resolveUrl. They therefore reflect the stored domain preferences at class-load time and
 * do not follow later changes. appendCommonParams resolves a URL and appends each non-empty entry
 * of getCommonParams whose name the URL's own query does not already carry. getCacheFile maps a
 * URL to a file under the cache directory.
 */
package com.galmetra.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.galmetra.App;
import com.galmetra.control.netstatus.NetCheckUtils;
import com.galmetra.preference.AppFileManager;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.utils.DeviceUtils;
import com.galmetra.utils.EncryptUtils;
import com.galmetra.warmtown.BuildConfig;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class NetWorkConfig {
    public static final String testBaseUrl = "https://app-test.example";
    public static final String baseUrl = "https://app.example";
    public static final String privacyPolicyUrl;
    public static final String userAgreementUrl;
    public static final String bonusUrl;

    static {
        privacyPolicyUrl = NetUtils.resolveUrl("/h5_view/index.html#/privacypolicy");
        userAgreementUrl = NetUtils.resolveUrl("/h5_view/index.html#/useragreement");
        bonusUrl = NetUtils.resolveUrl("/h5_view/index.html#/bonus");
    }

    /**
     * The file name is EncryptUtils.md5Hex of the full URL plus ".0", so URLs that differ only in
     * their query strings get separate files.
     */
    public static File getCacheFile(String url) {
        return new File(AppFileManager.cacheDir, EncryptUtils.md5Hex(url) + ".0");
    }

    public static String appendCommonParams(String url) {
        try {
            StringBuilder url_sb = new StringBuilder(NetUtils.resolveUrl(url));
            Set<String> querys = null;
            try {
                // Query names are read from the url as passed in, before resolution. If reading
                // them throws, querys stays null and every common parameter is appended.
                Uri uri = Uri.parse(url);
                querys = uri.getQueryParameterNames();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, String> commonParams = getCommonParams();
            // A '?' or '&' goes in first, and each appended pair then ends with '&'. The last
            // character is cut off below, which removes the trailing '&'. If no pair is appended,
            // the cut removes the separator just added, returning the resolved URL unchanged.
            if (url_sb.toString().contains("?")) {
                url_sb.append("&");
            } else {
                url_sb.append("?");
            }
            Set<String> keys = commonParams.keySet();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String value = commonParams.get(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // Parameters already in the caller's query win. For example, /api/x?uid=5 keeps
                // uid=5 and the common uid is skipped.
                if (querys != null && querys.contains(key)) {
                    continue;
                }
                // The one-argument URLEncoder.encode uses the platform default charset. Keys
                // arrive in sorted order because getCommonParams returns a TreeMap.
                url_sb.append(key).append("=")
                        .append(URLEncoder.encode(value)).append("&");
            }
            int length = url_sb.length();
            if (length < 1) {
                return url_sb.toString();
            }
            url_sb = new StringBuilder(url_sb.substring(0, length - 1));//delete the last &
            return url_sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * The TreeMap keeps keys sorted, so the appended query is in alphabetical order whatever the
     * insertion order. uid and device_id are put only when non-empty, and token_sign only when a
     * current user exists. Other entries may hold null or empty values, which appendCommonParams
     * skips.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new TreeMap<>();

        Context context = App.getAppContext();
        params.put("channel", App.getChannel());
        String _uid = App.getUid();
        if (!TextUtils.isEmpty(_uid) && App.hasUser()) {
            params.put("uid", _uid);
        }
        if (null != App.getCurrentUser()) {
            params.put("token_sign", App.getCurrentUser().token_sign);
        }

        String deviceId = PreferencesUtils.getString(109);
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }
        params.put("vcode", String.valueOf(BuildConfig.VERSION_CODE));
        // Seconds since the epoch, truncated by integer division.
        params.put("request_time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("access", NetCheckUtils.getNetworkType(context));
        params.put("vname", BuildConfig.VERSION_NAME);
        params.put("pkg", "com.galmetra.warmtown");
        params.put("device_type", "android");
        // Width and height joined by x, for example 1080x2340.
        params.put("resolution", App.screenWidth + "x" + App.screenHeight);
        params.put("os_version", Build.DISPLAY);
        params.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
        params.put("uuid", DeviceUtils.getUuid());
        params.put("mc", DeviceUtils.getMacAddress());
        params.put("openudid", App.getOpenUdid());
        params.put("android_id", DeviceUtils.getAndroidId());
        params.put("sim", DeviceUtils.hasSimCard() ? "1" : "2");
        String carrier = DeviceUtils.getCarrier();
        params.put("carrier", carrier);
        params.put("device_vendor", Build.MANUFACTURER);
        params.put("device_brand", Build.BRAND);
        params.put("device_model", Build.MODEL);
        return params;
    }
}
