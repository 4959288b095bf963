/*
 * Reads device identifiers and telephony facts, mostly returning "" when a value is unavailable.
 * initDeviceId picks one id by priority and saves it in pref 21. The telephony readers share
 * telephony(), which may be null on devices without phone service.
 */
package com.galmetra.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galmetra.App;
import com.galmetra.preference.PreferencesUtils;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device identifiers for requests; each is "" when it cannot be read (no permission, no device).
 */
public class DeviceUtils {

    /**
     * May be null on devices without telephony, hence the null checks in getCarrier and
     * hasSimCard.
     */
    private static TelephonyManager telephony() {
        return (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Stores the device id (pref 21): the IMEI, else the Android id, else the app's uuid.
     */
    public static void initDeviceId(Context context) {
        // Each fallback runs only when the step before gave null or empty; without the phone
        // permission getImei gives "", so the Android id is used.
        String id = getImei();
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId();
        }
        if (TextUtils.isEmpty(id)) {
            id = getUuid();
        }
        if (TextUtils.isEmpty(id)) {
            // Last resort: a random UUID with dashes removed, 32 hex characters. It is not stored
            // under 59, so every call that reaches here makes a new one.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        PreferencesUtils.putString(21, id);
    }

    public static String getDeviceId() {
        return App.getOpenUdid();
    }

    public static String getUuid() {
        return PreferencesUtils.getString(59);
    }

    /**
     * Needs READ_PHONE_STATE; apps cannot read it from Android 10 on.
     */
    public static String getImei() {
        // The version test comes first, so API 29 and up returns "" without a permission lookup.
        if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(App.getAppContext(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = telephony();
            // getImei exists from API 26 and older versions use getDeviceId; a SecurityException
            // or other failure is caught below as "".
            String imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(App.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getCarrier() {
        TelephonyManager tm = telephony();
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static boolean hasSimCard() {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return false;
        }
        int state = tm.getSimState();
        // UNKNOWN also counts as no SIM, so a card still loading reports false; READY or
        // PIN_REQUIRED count as present.
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * The Wi-Fi interface's hardware address, e.g. "02:00:00:00:00:00".
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two uppercase hex digits joined by colons; %02X prints a
                // negative byte such as -1 as FF.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void openAppDetailSettings(Activity activity) {
        if (activity != null) {
            PackageUtils.openAppDetailsSettings(activity);
        }
    }
}
