/*
 * Declares the key store operations that KeyStoreSecurityProvider uses for key material, vault
 * state and reset, with most results delivered as RxJava Singles.
 */
package com.solraria.kaas.core.security.provider;

import com.solraria.kaas.core.security.keystore.KeyMaterial;
import com.solraria.kaas.core.security.storage.vault.KeyVault;

import io.reactivex.Single;

public interface KeyStoreClient {

    Single<Boolean> initialize(final boolean isClientDevice);

    Single<KeyMaterial> fetchKeyMaterial(final boolean isClientDevice);

    Single<KeyVault.State> checkVault();

    void reset();

    void setKeyStoreDurationDelay(int delay);
}
