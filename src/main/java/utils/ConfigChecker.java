package utils;

import android.content.Context;

import java.util.ArrayList;

import models.ConfigEntry;
import storage.ConfigStore;
import xi.computer.notes.R;

/**
 * The config counts as present once the home screen has stored the entries of xilinks.json.
 */
public final class ConfigChecker {
    public static boolean hasConfig(Context context) {
        ArrayList<ConfigEntry> entries = new ConfigStore(context.getApplicationContext(), context.getString(R.string.app_name) + "pref").getEntries();
        return entries != null && !entries.isEmpty();
    }
}
