/*
 * Wraps the app's default SharedPreferences for reading and writing strings; every instance reads
 * the same file, so a value written through one instance is seen through any other.
 */
package com.norvozo.callerscreendialer.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values kept in the app's default SharedPreferences; a missing key reads as "".
 */
public class PreferencesUtils {

    private SharedPreferences prefs;

    private PreferencesUtils(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    public String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // commit writes synchronously before returning.
        prefs.edit().putString(key, value).commit();
    }
}
