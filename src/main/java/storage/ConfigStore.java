/*
 * Keeps the fetched lists and the featured-slot state in one SharedPreferences file named by the
 * caller; ConfigChecker and the tests use the app name plus "pref". Lists are stored as Gson JSON
 * strings and read back as new ArrayLists, or null when never stored or after clear. The slot and
 * switch time are plain strings, and isSwitchDue parses the time, so a time in milliseconds must
 * be stored before it is called.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import models.ConfigEntry;
import models.LinkItem;

/**
 * Stores the fetched lists as JSON, and the featured slot with its last switch time, in the named
 * SharedPreferences.
 */
public class ConfigStore {

    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    private static final long SWITCH_INTERVAL = 24 * 60 * 60 * 1000L;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public ConfigStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getCurrentSlot() {
        return preferences.getString("currentSlot", null);
    }

    public void setCurrentSlot(String slot) {
        preferences.edit().putString("currentSlot", slot).apply();
    }

    public String getLastSwitchTime() {
        return preferences.getString("lastSwitchTime", null);
    }

    public void setLastSwitchTime(String time) {
        preferences.edit().putString("lastSwitchTime", time).apply();
    }

    /**
     * True once a day has passed since the last switch time.
     */
    public boolean isSwitchDue() {
        // A time stored 25 hours ago gives 90,000,000, which passes the interval, while 23 hours
        // gives 82,800,000, which does not. With no stored time, Long.parseLong(null) throws
        // NumberFormatException.
        return System.currentTimeMillis() - Long.parseLong(getLastSwitchTime()) >= SWITCH_INTERVAL;
    }

    public ArrayList<LinkItem> getFeaturedItems() {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds LinkItem
        // objects rather than maps.
        return read("featuredItems", new TypeToken<ArrayList<LinkItem>>() {});
    }

    public void setFeaturedItems(List<LinkItem> items) {
        preferences.edit().putString("featuredItems", gson.toJson(items)).apply();
    }

    public ArrayList<LinkItem> getLinks() {
        return read("links", new TypeToken<ArrayList<LinkItem>>() {});
    }

    public void setLinks(List<LinkItem> links) {
        preferences.edit().putString("links", gson.toJson(links)).apply();
    }

    public ArrayList<ConfigEntry> getEntries() {
        return read("entries", new TypeToken<ArrayList<ConfigEntry>>() {});
    }

    public void setEntries(List<ConfigEntry> entries) {
        preferences.edit().putString("entries", gson.toJson(entries)).apply();
    }

    /**
     * Drops the three stored lists. The slot and its switch time stay.
     */
    public void clear() {
        // One editor removes all three keys and saves them in a single apply.
        preferences.edit().remove("featuredItems").remove("links").remove("entries").apply();
    }

    private <T> T read(String key, TypeToken<T> type) {
        String json = preferences.getString(key, null);
        // A missing key returns null without calling Gson.
        return json == null ? null : gson.fromJson(json, type.getType());
    }
}
