/*
 * Builds request parameter lists from device and app fields, turns them into URL query strings,
 * and resolves relative paths against a base URL chosen from stored preferences. getCommonParams
 * and getRequestParams assemble ordered key/value pairs. appendParams attaches such a list to a
 * URL. buildQueryString joins a list and hands the text to SecurityHelper.encryptText, and
 * encryptParams passes that output on to RandomValidateCode.encode with a seed character.
 * urlEncode is shared by these builders, getNetworkType supplies the network label they send, and
 * the connectivity checks query ConnectivityManager directly for Wi-Fi and mobile state.
 */
package com.galmetra.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.galmetra.App;
import com.galmetra.preference.PreferencesUtils;
import com.galmetra.utils.DeviceUtils;
import com.galmetra.utils.PackageUtils;
import com.galmetra.utils.PubKeySignature;
import com.galmetra.utils.RandomValidateCode;
import com.galmetra.utils.SecurityHelper;
import com.galmetra.warmtown.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NetUtils {

    /**
     * A new seed character is drawn from RandomValidateCode on every call and passed to encode
     * together with the output of buildQueryString. TextUtils.isEmpty treats null as empty, so a
     * null from buildQueryString is replaced by an empty string before encoding.
     */
    public static String encryptParams(ArrayList<Pair<String, String>> _params) {
        char seed = RandomValidateCode.randomChar();
        String query_string = buildQueryString(_params);
        return RandomValidateCode.encode(TextUtils.isEmpty(query_string) ? "" : query_string, seed);
    }

    /**
     * Pairs are joined as key=value with '&' between them; only values are URL-encoded, and keys
     * are appended as they are. For example, [(a, "x y"), (b, "1")] gives the plain text a=x+y&b=1
     * before it goes to encryptText. A null or empty list is still passed on, as an empty string.
     */
    public static String buildQueryString(ArrayList<Pair<String, String>> _params) {
        StringBuilder sb = new StringBuilder();
        if (null != _params && !_params.isEmpty()) {
            int count = _params.size();
            for (int i = 0; i < count; i++) {
                Pair<String, String> param = _params.get(i);
                sb.append(i > 0 ? "&" : "")
                        .append(param.first).append("=")
                        .append(urlEncode(param.second));
            }
        }
        return SecurityHelper.encryptText(PubKeySignature.getPublicKey(App.getAppContext()), sb.toString());
    }

    /**
     * Runs the same SecurityHelper.encryptText step as buildQueryString, with the key from
     * PubKeySignature, on a single raw string without any URL encoding.
     */
    public static String encryptText(String _loginphone) {
        return SecurityHelper.encryptText(PubKeySignature.getPublicKey(App.getAppContext()), _loginphone);
    }


    /**
     * Builds the hyphen-named field set in a fixed insertion order. uuid, openudid and carrier are
     * added only when non-empty, so the list length varies by device. phone-sim is 1 when
     * DeviceUtils reports a SIM card and 2 otherwise.
     */
    public static ArrayList<Pair<String, String>> getCommonParams(int type) {
        ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
        Context context = App.getAppContext();
        String app_version = PackageUtils.getAppVersion();
        String uuid = DeviceUtils.getUuid();
        if (!TextUtils.isEmpty(uuid))
            arrayList.add(new Pair<String, String>("uuid", uuid));
        arrayList.add(new Pair<String, String>("access", getNetworkType(context)));
        arrayList.add(new Pair<String, String>("app-version", app_version));
        arrayList.add(new Pair<String, String>("device-platform", "android"));
        // os-version, device-model and carrier are URL-encoded when inserted, while uuid, openudid
        // and the other values are stored as read.
        arrayList.add(new Pair<String, String>("os-version", urlEncode(Build.DISPLAY)));
        arrayList.add(new Pair<String, String>("os-api", String.valueOf(Build.VERSION.SDK_INT)));
        arrayList.add(new Pair<String, String>("device-model", urlEncode(Build.MODEL)));
        String openudid = App.getOpenUdid();
        if (!TextUtils.isEmpty(openudid)) {
            arrayList.add(new Pair<String, String>("openudid", openudid));
        }
        arrayList.add(new Pair<String, String>("phone-sim", DeviceUtils.hasSimCard() ? "1" : "2"));

        String carrier = DeviceUtils.getCarrier();
        if (!TextUtils.isEmpty(carrier)) {
            arrayList.add(new Pair<String, String>("carrier", urlEncode(carrier)));
        }
        return arrayList;
    }


    /**
     * Chooses one of three field layouts. useNewFields selects the layout with device_type 2 and
     * no os fields. Otherwise aid 3 selects the layout with iid, the os fields and uuid from
     * DeviceUtils. Any other aid selects the layout keyed phone_code and phone_network. In every
     * layout uid comes last, and only when it is non-empty and App.hasUser() is true.
     */
    public static ArrayList<Pair<String, String>> getRequestParams(boolean useNewFields, int aid) {
        ArrayList<Pair<String, String>> _params = new ArrayList<>();
        String channel = App.getChannel();
        // deviceId is read once here and decides whether device_id is sent. In the last branch the
        // same variable is later reused for preference 59.
        String deviceId = PreferencesUtils.getString(109);
        String openudid = App.getOpenUdid();
        if (useNewFields) {
            _params.add(new Pair<>("channel", channel));
            _params.add(new Pair<>("device_vendor", Build.MANUFACTURER));
            _params.add(new Pair<>("device_brand", Build.BRAND));
            _params.add(new Pair<>("device_model", Build.MODEL));
            _params.add(new Pair<>("android_id", DeviceUtils.getAndroidId()));
            _params.add(new Pair<>("application_id", "com.galmetra.warmtown"));
            _params.add(new Pair<>("device_type", "2"));
            if (!TextUtils.isEmpty(deviceId)) {
                // Re-reads preference 109 with an empty default. It runs only when the first read
                // was non-empty, so device_id is never added empty here.
                _params.add(new Pair<>("device_id", PreferencesUtils.getString(109, "")));
            }
            _params.add(new Pair<>("access", getNetworkType(App.getAppContext())));
            _params.add(new Pair<>("version_code", String.valueOf(PackageUtils.getVersionCode())));
            _params.add(new Pair<>("app_version", BuildConfig.VERSION_NAME));
            // Seconds since the epoch, truncated by integer division; for example, 1700000000123
            // ms becomes 1700000000.
            _params.add(new Pair<>("request_time", String.valueOf(System.currentTimeMillis() / 1000)));

        } else {
            if (aid == 3) {
                String iid = PreferencesUtils.getString(60);
                if (!TextUtils.isEmpty(iid)) {
                    _params.add(new Pair<>("iid", iid));
                }
                if (!TextUtils.isEmpty(deviceId)) {
                    _params.add(new Pair<>("device_id", deviceId));
                }
                _params.add(new Pair<>("access", getNetworkType(App.getAppContext())));
                _params.add(new Pair<>("channel", channel));
                _params.add(new Pair<>("app_version", PackageUtils.getAppVersion()));
                _params.add(new Pair<>("version_code", String.valueOf(PackageUtils.getVersionCode())));
                _params.add(new Pair<>("device_platform", "android"));
                _params.add(new Pair<>("os_version", Build.DISPLAY));
                _params.add(new Pair<>("os_api", String.valueOf(Build.VERSION.SDK_INT)));
                _params.add(new Pair<>("device_model", Build.MODEL));
                _params.add(new Pair<>("application_id", "com.galmetra.warmtown"));
                _params.add(new Pair<>("request_time", String.valueOf(System.currentTimeMillis() / 1000)));
                _params.add(new Pair<>("device_vendor", Build.MANUFACTURER));
                _params.add(new Pair<>("device_brand", Build.BRAND));
                _params.add(new Pair<>("android_id", DeviceUtils.getAndroidId()));
                String uuid = DeviceUtils.getUuid();
                if (!TextUtils.isEmpty(uuid))
                    _params.add(new Pair<String, String>("uuid", uuid));
                if (!TextUtils.isEmpty(openudid)) {
                    _params.add(new Pair<>("openudid", openudid));
                }
                _params.add(new Pair<>("phone_sim", DeviceUtils.hasSimCard() ? "1" : "2"));

                String carrier = DeviceUtils.getCarrier();
                if (!TextUtils.isEmpty(carrier)) {
                    _params.add(new Pair<>("carrier", carrier));
                }
                // debug=1 is sent only when App.isDebugMode() is true, and never in the
                // useNewFields layout.
                if (App.isDebugMode()) {
                    _params.add(new Pair<>("debug", "1"));
                }
            } else {
                // phoneCode comes from App.getOpenUdid(), the same source as openudid, so a
                // non-empty value is sent under both phone_code and openudid.
                String phoneCode = App.getOpenUdid();
                if (!TextUtils.isEmpty(phoneCode)) {
                    _params.add(new Pair<>("phone_code", phoneCode));
                }
                _params.add(new Pair<>("device_type", "2"));
                _params.add(new Pair<>("phone_network", getNetworkType(App.getAppContext())));
                _params.add(new Pair<>("channel", channel));
                _params.add(new Pair<>("application_id", "com.galmetra.warmtown"));
                _params.add(new Pair<>("app_version", PackageUtils.getAppVersion()));
                _params.add(new Pair<>("device_vendor", Build.MANUFACTURER));
                _params.add(new Pair<>("device_brand", Build.BRAND));
                _params.add(new Pair<>("device_model", Build.MODEL));
                _params.add(new Pair<>("android_id", DeviceUtils.getAndroidId()));

                if (!TextUtils.isEmpty(deviceId)) {
                    _params.add(new Pair<>("device_id", deviceId));
                }
                // device_id has already been appended from preference 109 above. Only after that
                // is deviceId overwritten with preference 59, which is sent as uuid. Moving this
                // line earlier would change what device_id carries.
                deviceId = PreferencesUtils.getString(59);
                if (!TextUtils.isEmpty(deviceId)) {
                    _params.add(new Pair<>("uuid", deviceId));
                }
                if (!TextUtils.isEmpty(openudid)) {
                    _params.add(new Pair<>("openudid", openudid));
                }
                _params.add(new Pair<>("phone_sim", DeviceUtils.hasSimCard() ? "1" : "2"));

                String carrier = DeviceUtils.getCarrier();
                if (!TextUtils.isEmpty(carrier)) {
                    _params.add(new Pair<>("carrier", carrier));
                }
                if (App.isDebugMode()) {
                    _params.add(new Pair<>("debug", "1"));
                }
            }
        }

        String _uid = App.getUid();
        // Both a non-empty uid and App.hasUser() are required, so a stored uid alone is not sent.
        if (!TextUtils.isEmpty(_uid) && App.hasUser()) {
            _params.add(new Pair<>("uid", _uid));
        }

        return _params;
    }


    /**
     * Adds pairs to url with the right separator. The first pair gets '?' if url has none, nothing
     * if url already ends in '?', and '&' otherwise; later pairs always get '&'. Values are
     * URL-encoded, keys are not. For example, /a?x=1 with [(b, 2)] gives /a?x=1&b=2, and /a? gives
     * /a?b=2. A null or empty list returns url unchanged.
     */
    public static String appendParams(String url, ArrayList<Pair<String, String>> _params) {
        if (null != _params && !_params.isEmpty()) {
            int count = _params.size();
            StringBuilder sb = new StringBuilder(url);
            for (int i = 0; i < count; i++) {
                Pair<String, String> param = _params.get(i);
                // The check looks at the growing builder, not the original url. Once the first
                // pair has added '?', every later pair finds it and takes the '&' path.
                if (sb.toString().contains("?")) {
                    sb.append(i > 0 || !url.endsWith("?") ? "&" : "");
                } else {
                    sb.append("?");
                }

                sb.append(param.first).append("=")
                        .append(urlEncode(param.second));
            }

            url = sb.toString();
        }

        return url;
    }


    /**
     * Resolves against preference 48, falling back to NetWorkConfig.baseUrl.
     */
    public static String resolveUrl(String url) {
        return resolveUrlWithPref(url, 48, NetWorkConfig.baseUrl);
    }


    /**
     * Any url starting with "http", which includes https, is returned untouched. For a relative
     * path the prefix is preference 71 if it is set, then the preference at index, then base.
     * Prefix and path are joined by plain concatenation, with no separator added or removed.
     */
    public static String resolveUrlWithPref(String url, int index, String base) {
        String pref = PreferencesUtils.getString(index);
        String _domain = PreferencesUtils.getString(71);//自定义的域名
        if (!url.startsWith("http")) {
            if (!TextUtils.isEmpty(_domain)) {
                url = _domain + url;
            } else if (TextUtils.isEmpty(pref)) {
                url = base + url;
            } else {
                url = pref + url;
            }
        }

        return url;
    }

    /**
     * Uses the same precedence as resolveUrlWithPref with index 48: preference 71, then preference
     * 48, then NetWorkConfig.baseUrl. The two methods must keep the same order, or resolved URLs
     * and the reported base will disagree.
     */
    public static String getBaseUrl() {
        String pref = PreferencesUtils.getString(48);
        String _domain = PreferencesUtils.getString(71);//自定义的域名
        if (!TextUtils.isEmpty(_domain)) {
            return _domain;
        } else if (TextUtils.isEmpty(pref)) {
            return NetWorkConfig.baseUrl;
        }
        return pref;
    }

    /**
     * Form-encodes as UTF-8, so "a b&c" becomes a+b%26c. Null or empty input returns null rather
     * than an empty string, and so does a thrown UnsupportedEncodingException.
     */
    public static String urlEncode(String _text) {
        if (!TextUtils.isEmpty(_text)) {
            try {
                return URLEncoder.encode(_text, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Maps the active network to a label. LTE gives 4G, GPRS, EDGE and CDMA give 2G, and UMTS or
     * any other mobile subtype gives 3G. Wi-Fi gives WIFI and no active network gives NO. Any
     * other connection type, such as Ethernet, leaves the result null.
     */
    public static String getNetworkType(Context _context) {
        String type = null;
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null) {
            switch (network.getType()) {// 主网络
                case ConnectivityManager.TYPE_MOBILE:
                    switch (network.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = "4G";// 4G
                            break;
                        // 3G
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        // default shares the UMTS branch, so any subtype not listed, including
                        // unknown ones, is reported as 3G.
                        default:
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            type = "2G";
                            break;
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    type = "WIFI";
                    break;
                default:
                    break;
            }

        } else {
            type = "NO";
        }

        return type;
    }


    /**
     * True when either Wi-Fi or mobile reports connected; other transports are not checked.
     */
    public static boolean isNetworkConnected() {
        Context context = App.getAppContext();
        boolean isWifiConnect = isWifiConnected(context);
        boolean isMobileConnect = isMobileConnected(context);

        return (isWifiConnect) || (isMobileConnect);
    }


    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null when the device has no network of this type, hence the
        // null check before isConnected.
        NetworkInfo mWifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return (mWifiInfo != null) && (mWifiInfo.isConnected());
    }


    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return (mMobileInfo != null) && (mMobileInfo.isConnected());
    }

}
