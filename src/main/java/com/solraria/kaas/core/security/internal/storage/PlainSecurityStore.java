package com.solraria.kaas.core.security.internal.storage;

import android.content.Context;

/**
 * {@link PreferencesStore} over plain private preferences: the store SecurityModule falls back to
 * when the encrypted one cannot be made.
 */
public final class PlainSecurityStore extends PreferencesStore {

    public PlainSecurityStore(Context context) {
        super(context.getSharedPreferences("kaas_security_store", Context.MODE_PRIVATE));
    }
}
