/*
 * Static wrapper over the private SharedPreferences file "sp2", reading and writing synchronously;
 * every call goes through App.getAppContext(), so that context must be available first.
 */
package com.galmetra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetra.App;

/**
 * Values under string keys, written at once (commit) so they survive a crash that follows.
 */
public class SP2Util {

    /**
     * Looked up on every call; the framework caches one instance per file name, so repeated
     * lookups are cheap.
     */
    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences("sp2", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        // commit() blocks the calling thread until the write is on disk, so calls on the UI thread
        // pay that cost.
        prefs().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        // An absent key reads as false.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException, so each key must
     * keep a single type.
     */
    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static long getLong(String key) {
        // An absent key reads as 0.
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    /**
     * After removal, each getter returns its default again: null, false, 0 or the given defValue.
     */
    public static void clearKey(String key) {
        prefs().edit().remove(key).commit();
    }
}
