/*
 * Thin static wrappers over the default SharedPreferences of the App context, plus a method that
 * asks NotificationAlarm whether reminders are on.
 */
package cz.mivavel.mtkepogpsfixer.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.mivavel.mtkepogpsfixer.App;
import cz.mivavel.mtkepogpsfixer.model.NotificationAlarm;

/**
 * Reads and writes the app's settings in the default shared preferences.
 */
public class SettingsHelper {

    /**
     * Looked up again on every call, so it depends on App's constructor having already run.
     */
    private static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public static boolean isNotificationsEnabled() {
        return NotificationAlarm.isEnabled();
    }
}
