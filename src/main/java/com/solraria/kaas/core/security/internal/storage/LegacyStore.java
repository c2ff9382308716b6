package com.solraria.kaas.core.security.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain preferences where earlier releases kept the wrapped key pairs; StoreMigrator moves
 * them to the current store.
 */
public final class LegacyStore {

    public enum Key {PRIMARY, SECONDARY}

    private final SharedPreferences preferences;

    public LegacyStore(Context context) {
        this.preferences = context.getSharedPreferences("kaas_security_legacy", Context.MODE_PRIVATE);
    }

    /**
     * Empty, never null, when nothing is stored.
     */
    public String get(Key key) {
        return preferences.getString(key.name(), "");
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
