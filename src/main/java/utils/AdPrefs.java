/*
 * Wraps the "ad_prefs" SharedPreferences file. A missing boolean reads as false, so ads count as
 * enabled until "Disabled" is written, and every write goes through apply.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the ad-free flags: "Disabled" and the expiry instant stored under "startTime".
 */
public class AdPrefs {

    private final SharedPreferences preferences;

    public AdPrefs(Context context) {
        preferences = context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The tests store the ad-free expiry here under "startTime" as epoch milliseconds.
     */
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
