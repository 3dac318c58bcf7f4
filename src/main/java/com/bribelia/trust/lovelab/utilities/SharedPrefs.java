/*
 * Static access to one shared preferences file from anywhere, with no Context needed. Every write
 * goes through apply(), which updates the in-memory values at once and writes to disk in the
 * background. A saved value is therefore readable immediately but may not yet be on disk.
 */
package com.bribelia.trust.lovelab.utilities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.misc.AppLog;

import java.util.Map;

/**
 * The app-wide key/value store: the default SharedPreferences of the application context. Doubles
 * are stored as the long bits of the value.
 */
public class SharedPrefs {

    /**
     * Every method goes through this, so all of them read and write the same default file of the
     * application context.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    public static void save(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void save(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void save(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void save(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void save(String key, double value) {
        // Raw bits keep every double exactly. For example, 1.5 is stored as the long
        // 0x3FF8000000000000, and getDouble decodes it back unchanged. Reading the same key with
        // getLong returns those bits, not 1.5.
        save(key, Double.doubleToRawLongBits(value));
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static double getDouble(String key, double defaultValue) {
        SharedPreferences p = prefs();
        // The contains check matters: without it, a missing key would come back as the double of
        // bits 0, which is 0.0, instead of defaultValue.
        return p.contains(key) ? Double.longBitsToDouble(p.getLong(key, 0)) : defaultValue;
    }

    public static void clearPref(String key) {
        prefs().edit().remove(key).apply();
    }

    public static Map<String, ?> getAll() {
        return prefs().getAll();
    }

    public static void printAllSharedPrefs() {
        for (Map.Entry<String, ?> entry : getAll().entrySet()) {
            AppLog.m(entry.getKey() + " = " + entry.getValue());
        }
    }
}
