/*
 * Stores and reads long, string and boolean values in one private SharedPreferences file named by
 * PREF_ANALYTICS_DATA, so all keys share one namespace. Writers are synchronized on the class and
 * readers are not, and each call fetches the preferences object anew.
 */
package com.fenvevik.devicesync.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A utility class for storing and retrieving analytics shared preferences.
 */
public class AnalyticsPrefs {

    private static final String PREF_ANALYTICS_DATA = "PREF_ANALYTICS_DATA";

    public static synchronized void saveLong(Context context, String key, long longValue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_ANALYTICS_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, longValue);
        // apply() updates the in-memory values at once without waiting for the disk write, so a
        // load right after this sees the new value.
        editor.apply();
    }

    public static synchronized void saveString(Context context, String key, String data) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_ANALYTICS_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, data);
        editor.apply();
    }

    public static synchronized void saveBoolean(Context context, String key, boolean booleanValue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_ANALYTICS_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, booleanValue);
        editor.apply();
    }

    /**
     * Missing keys give false, 0 and null in the three loaders; a key saved with one type and read
     * with another throws ClassCastException.
     */
    public static boolean loadBoolean(Context context, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_ANALYTICS_DATA, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(key, false);
    }

    public static long loadLong(Context context, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_ANALYTICS_DATA, Context.MODE_PRIVATE);

        return sharedPreferences.getLong(key, 0);
    }

    public static String loadString(Context context, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_ANALYTICS_DATA, Context.MODE_PRIVATE);

        return sharedPreferences.getString(key, null);
    }
}
