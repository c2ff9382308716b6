/*
 * Stores session flags and strings in a private SharedPreferences file, keyed by each Key
 * constant's name.
 */
package com.solraria.kaas.library.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * SDK session state kept in the application's SharedPreferences.
 */
@Singleton
public class KaasPreferences {
    private final SharedPreferences preferences;

    public enum Key {
        SESSION_OPEN,
        BASE_URL,
        SELECTED_VIRTUAL_KEY_ID,
        MIDDLEWARE_PUBLIC
    }

    @Inject
    public KaasPreferences(Context context) {
        this.preferences = context.getSharedPreferences("kaas_preferences", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Key key) {
        // An absent entry reads false, so before any session is opened SESSION_OPEN counts as
        // closed.
        return preferences.getBoolean(key.name(), false);
    }

    public void putBoolean(Key key, boolean value) {
        // commit writes synchronously before returning, so a read right after sees the value.
        preferences.edit().putBoolean(key.name(), value).commit();
    }

    public String getString(Key key, String defaultValue) {
        return preferences.getString(key.name(), defaultValue);
    }

    public void putString(Key key, String value) {
        preferences.edit().putString(key.name(), value).commit();
    }

    public void clear() {
        // Removes every entry, the session flag included.
        preferences.edit().clear().commit();
    }
}
