package com.solraria.kaas.core.security.storage.vault;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;

import java.security.KeyStore;

public interface KeyVault {

    /**
     * Always null, and every keystore load in this package passes it, so the keystore is loaded
     * with no stream or password.
     */
    KeyStore.LoadStoreParameter LOAD_PARAMETER = null;

    /**
     * Check internal state
     *
     * @return state
     */
    State getState();

    /**
     * Wrap key using pair from vault.
     *
     * @param key  key id which will be wrapped
     * @param lock wrap keys with or without phone security
     * @return encrypted keys
     */
    EncodedKey wrap(EncodedKey key, boolean lock);

    /**
     * Unwrap key using pair from vault.
     *
     * @param key  encrypted keys which will be unwrapped
     * @param lock unwrap with or without phone security
     * @return key id with private keys
     * @throws CorruptedKeystoreException if vault key have been lost/deleted
     */
    EncodedKey unwrap(EncodedKey key, boolean lock) throws CorruptedKeystoreException;

    /**
     * Reset internal state
     */
    void reset();

    /**
     * Set phone requirement level
     *
     * @param lockScreenRequired get key with or without prompting the lock screen
     */
    void setLockScreenRequired(boolean lockScreenRequired);

    /**
     * CORRUPTED is returned when the vault key pairs cannot be used. See KeystoreVault.getState.
     */
    enum State {VALID, CORRUPTED}


}
