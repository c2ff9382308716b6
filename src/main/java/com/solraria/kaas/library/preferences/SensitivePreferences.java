package com.solraria.kaas.library.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Backend credentials of the SDK session.
 */
@Singleton
public class SensitivePreferences {
    private final SharedPreferences preferences;

    public enum Key {
        API_KEY,
        SECRET_KEY
    }

    @Inject
    public SensitivePreferences(Context context) {
        this.preferences = context.getSharedPreferences("kaas_sensitive_preferences", Context.MODE_PRIVATE);
    }

    public String getString(Key key, String defaultValue) {
        return preferences.getString(key.name(), defaultValue);
    }

    public void putString(Key key, String value) {
        preferences.edit().putString(key.name(), value).commit();
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
