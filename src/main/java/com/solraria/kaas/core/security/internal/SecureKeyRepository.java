/*
 * Supplies key material by keeping a key pair as a Base64 string in a preferences store, wrapped
 * and unwrapped by a vault. fetchKeyMaterial picks the SECONDARY entry when encode is true and
 * PRIMARY otherwise, then waits keyStoreDurationDelay seconds. If nothing is stored it generates a
 * pair through the key provider, has the vault wrap it and saves the Base64 of its bytes;
 * otherwise it decodes the stored string and has the vault unwrap it. The vault result is cast to
 * VaultData and split into a KeyMaterial. reset clears both the store and the vault, so the next
 * fetch creates a fresh key.
 */
package com.solraria.kaas.core.security.internal;

import android.text.TextUtils;
import android.util.Base64;

import com.solraria.kaas.core.security.core.EccKeypair;
import com.solraria.kaas.core.security.core.CoreHelper;
import com.solraria.kaas.core.security.internal.storage.PreferencesStore;
import com.solraria.kaas.core.security.provider.KeyStoreClient;
import com.solraria.kaas.core.security.storage.vault.KeyVault;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Repository to securely store and retrieve the key pair.
 */
public final class SecureKeyRepository implements KeyStoreClient {

    /**
     * Seconds each fetchKeyMaterial waits before resolving its key; 0 until
     * setKeyStoreDurationDelay changes it, and read only when a fetch chain is built, so a change
     * affects later calls only.
     */
    private int keyStoreDurationDelay;

    private final CoreHelper keyProvider;
    private final KeyVault ids;
    private final PreferencesStore store;

    @Inject
    public SecureKeyRepository(KeyVault ids, PreferencesStore store, CoreHelper keyProvider) {
        this.keyStoreDurationDelay = 0;
        this.ids = ids;
        this.store = store;
        this.keyProvider = keyProvider;
    }

    @Override
    public void setKeyStoreDurationDelay(int timeout) {
        this.keyStoreDurationDelay = timeout;
    }

    @Override
    public Single<KeyVault.State> checkVault() {
        // The vault state is read when checkVault is called, not when the Single is subscribed.
        return Single.just(ids.getState());
    }

    @Override
    public Single<Boolean> initialize(boolean encode) {
        // Sets the vault's lock-screen flag on the computation scheduler at subscription and emits
        // true; an exception from the vault becomes an error instead.
        return Single.<Boolean>create(e -> applyFlag(encode, e)).subscribeOn(Schedulers.computation());
    }

    @Override
    public void reset() {
        store.clear();
        ids.reset();
    }

    @Override
    public Single<com.solraria.kaas.core.security.keystore.KeyMaterial> fetchKeyMaterial(boolean encode) {
        // For example, encode true reads and writes the SECONDARY entry, and encode false the
        // PRIMARY one.
        final PreferencesStore.Entry storeEntry = encode ? PreferencesStore.Entry.SECONDARY : PreferencesStore.Entry.PRIMARY;
        // store.get runs immediately at call time, before the delay; Single.delay runs on the
        // computation scheduler, so the steps after it leave the caller's thread even with a delay
        // of 0.
        return Single.just(store.get(storeEntry))
                .delay(keyStoreDurationDelay, TimeUnit.SECONDS)
                .flatMap(skb -> resolveKey(encode, storeEntry, skb))
                .map(SecureKeyRepository::toEntry);
    }

    private void applyFlag(boolean encode, SingleEmitter<? super Boolean> emitter) throws Exception {
        ids.setLockScreenRequired(encode);
        emitter.onSuccess(true);
    }

    // Creates and stores a new key when none is stored yet, otherwise reads the stored one.
    private SingleSource<? extends com.solraria.kaas.core.security.storage.vault.EncodedKey> resolveKey(boolean encode, PreferencesStore.Entry entry, String key) throws Exception {
        // TextUtils.isEmpty is true for both null and an empty string, so either one leads to a
        // new key being generated.
        if (TextUtils.isEmpty(key)) {
            return this.keyProvider.getKeypair()
                    .map(SecureKeyRepository::toKeyHolder)
                    .map(kb -> wrapKey(encode, kb))
                    .doOnSuccess(kb -> storeKey(entry, kb));
        } else {
            return Single.<com.solraria.kaas.core.security.storage.vault.VaultData>create(e -> decodeKey(key, e))
                    .map(kb -> unwrapKey(encode, kb));
        }
    }

    private static com.solraria.kaas.core.security.storage.vault.VaultData toKeyHolder(EccKeypair pair) throws Exception {
        return new com.solraria.kaas.core.security.storage.vault.VaultData(pair.getPrivateKey(), pair.getPublicKey());
    }

    private com.solraria.kaas.core.security.storage.vault.EncodedKey wrapKey(boolean encode, com.solraria.kaas.core.security.storage.vault.VaultData keyHolder) throws Exception {
        return ids.wrap(keyHolder, encode);
    }

    private void storeKey(PreferencesStore.Entry entry, com.solraria.kaas.core.security.storage.vault.EncodedKey blob) throws Exception {
        // Encoded with the same Base64.DEFAULT flags that decodeKey uses, so the stored string
        // round-trips to the same bytes.
        final String key = Base64.encodeToString(blob.getEncoded(), Base64.DEFAULT);
        store.put(entry, key);
    }

    private static void decodeKey(String encodedKey, SingleEmitter<? super com.solraria.kaas.core.security.storage.vault.VaultData> emitter) throws Exception {
        final byte[] encryptedBytes = Base64.decode(encodedKey, Base64.DEFAULT);
        emitter.onSuccess(new com.solraria.kaas.core.security.storage.vault.VaultData(encryptedBytes));
    }

    private com.solraria.kaas.core.security.storage.vault.EncodedKey unwrapKey(boolean encode, com.solraria.kaas.core.security.storage.vault.VaultData keyHolder) throws Exception {
        return ids.unwrap(keyHolder, encode);
    }

    private static com.solraria.kaas.core.security.keystore.KeyMaterial toEntry(com.solraria.kaas.core.security.storage.vault.EncodedKey blob) throws Exception {
        // The cast requires the vault's wrap and unwrap to return a VaultData; any other
        // EncodedKey ends the Single with a ClassCastException.
        com.solraria.kaas.core.security.storage.vault.VaultData keyHolder = (com.solraria.kaas.core.security.storage.vault.VaultData) blob;
        return new com.solraria.kaas.core.security.keystore.KeyMaterial(keyHolder.getFirstPart(), keyHolder.getSecondPart());
    }
}
