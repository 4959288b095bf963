package com.galmetra.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetra.App;

/**
 * App settings under int keys (the number is the key), kept in the app's SharedPreferences.
 */
public class PreferencesUtils {

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    private static String key(int key) {
        return String.valueOf(key);
    }

    public static String getString(int key) {
        return getString(key, "");
    }

    public static String getString(int key, String defValue) {
        return prefs().getString(key(key), defValue);
    }

    public static void putString(int key, String value) {
        prefs().edit().putString(key(key), value).apply();
    }

    public static boolean getBoolean(int key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(int key, boolean defValue) {
        return prefs().getBoolean(key(key), defValue);
    }

    /**
     * For keys that store the negation of what the caller shows (e.g. 65, cache disabled).
     */
    public static boolean getInvertedBoolean(int key) {
        return !getBoolean(key);
    }

    public static void putBoolean(int key, boolean value) {
        prefs().edit().putBoolean(key(key), value).apply();
    }

    public static int getInt(int key, int defValue) {
        return prefs().getInt(key(key), defValue);
    }

    public static void putInt(int key, int value) {
        prefs().edit().putInt(key(key), value).apply();
    }

    public static void putLong(int key, long value) {
        prefs().edit().putLong(key(key), value).apply();
    }

    /**
     * Stores the current time under the key.
     */
    public static void update(int key) {
        putLong(key, System.currentTimeMillis());
    }

    public static void remove(int key) {
        prefs().edit().remove(key(key)).apply();
    }
}
