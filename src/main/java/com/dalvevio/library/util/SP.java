/*
 * Wraps one private preferences file, fetched on each call from the context AppMaster provides, so
 * AppMaster needs its IApp before any read or write. Reads give the supplied default for a missing
 * key, and delete commits the same way write does.
 */
package com.dalvevio.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevio.library.module.AppMaster;

/**
 * The app's SharedPreferences. write commits at once, apply writes in the background.
 */
public class SP {
    private static final String NAME = "dalvevio";

    private static SharedPreferences sp() {
        // Android caches preferences by name, so repeated lookups return the same object; a null
        // app context throws here.
        return AppMaster.getInstance().getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String readString(String key, String def) {
        // A key stored with another type throws ClassCastException instead of giving def.
        return sp().getString(key, def);
    }

    public static long readLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static int readInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static boolean readBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void write(String key, String value) {
        // commit writes to disk on the calling thread; its success result is ignored.
        sp().edit().putString(key, value).commit();
    }

    public static void write(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public static void write(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    public static void write(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static void apply(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void apply(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void apply(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static void apply(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void delete(String key) {
        sp().edit().remove(key).commit();
    }
}
