package com.solraria.kaas.core.security.internal.storage;

import android.content.SharedPreferences;

/**
 * Store of the wrapped device key pairs (Base64), one entry per slot.
 */
public abstract class PreferencesStore {

    public enum Entry {PRIMARY, SECONDARY}

    private final SharedPreferences preferences;

    protected PreferencesStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Empty, never null, when nothing is stored for the entry.
     */
    public String get(Entry entry) {
        return preferences.getString(entry.name(), "");
    }

    public void put(Entry entry, String value) {
        preferences.edit().putString(entry.name(), value).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
