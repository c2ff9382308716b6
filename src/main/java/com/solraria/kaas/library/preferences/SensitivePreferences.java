/*
 * Stores the API key and secret key in a separate EncryptedSharedPreferences file, so both names
 * and values are encrypted on disk with a master key from the Android keystore.
 */
package com.solraria.kaas.library.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Backend credentials of the SDK session, kept encrypted like the security layer's key store.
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
        try {
            // Names use AES-256-SIV, which is deterministic so the same name always finds its
            // entry; values use AES-256-GCM.
            this.preferences = EncryptedSharedPreferences.create("kaas_sensitive_preferences",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            // Any keystore or file error fails construction, so no instance exists without its
            // encrypted store.
            throw new IllegalStateException(e);
        }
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
