package com.solraria.kaas.core.security.internal;

import android.text.TextUtils;
import android.util.Base64;

import com.solraria.kaas.core.security.core.EccKeypair;
import com.solraria.kaas.core.security.core.EccKeypairProvider;
import com.solraria.kaas.core.security.internal.crypto.KeyWrapper;
import com.solraria.kaas.core.security.internal.storage.PreferencesStore;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Repository to securely store and retrieve the key pair.
 */
public final class SecureKeyRepository implements KeyRepository {

    private int deviceId;

    private final EccKeypairProvider keyProvider;
    private final KeyWrapper ids;
    private final PreferencesStore store;

    @Inject
    public SecureKeyRepository(KeyWrapper ids, PreferencesStore store, EccKeypairProvider keyProvider) {
        this.deviceId = 0;
        this.ids = ids;
        this.store = store;
        this.keyProvider = keyProvider;
    }

    @Override
    public void setDelay(int timeout) {
        this.deviceId = timeout;
    }

    @Override
    public Single<KeyWrapper.State> getWrapperState() {
        return Single.just(ids.getState());
    }

    @Override
    public Single<Boolean> configure(boolean encode) {
        return Single.create(e -> applyFlag(encode, e)).subscribeOn(Schedulers.computation());
    }

    @Override
    public void clear() {
        store.clear();
        ids.reset();
    }

    @Override
    public Single<com.solraria.kaas.core.security.model.StoredKeyPair> getKeyPair(boolean encode) {
        final PreferencesStore.Entry storeEntry = encode ? PreferencesStore.Entry.SECONDARY : PreferencesStore.Entry.PRIMARY;
        return Single.just(store.get(storeEntry))
                .delay(deviceId, TimeUnit.SECONDS)
                .flatMap(skb -> resolveKey(encode, storeEntry, skb))
                .map(SecureKeyRepository::toEntry);
    }

    private void applyFlag(boolean encode, SingleEmitter<? super Boolean> emitter) throws Exception {
        ids.configure(encode);
        emitter.onSuccess(true);
    }

    // Creates and stores a new key when none is stored yet, otherwise reads the stored one.
    private SingleSource<? extends com.solraria.kaas.core.security.internal.crypto.KeyBlob> resolveKey(boolean encode, PreferencesStore.Entry entry, String key) throws Exception {
        if (TextUtils.isEmpty(key)) {
            return this.keyProvider.getKeypair()
                    .map(SecureKeyRepository::toKeyHolder)
                    .map(kb -> wrapKey(encode, kb))
                    .doOnSuccess(kb -> storeKey(entry, kb));
        } else {
            return Single.<com.solraria.kaas.core.security.internal.crypto.KeyHolder>create(e -> decodeKey(key, e))
                    .map(kb -> unwrapKey(encode, kb));
        }
    }

    private static com.solraria.kaas.core.security.internal.crypto.KeyHolder toKeyHolder(EccKeypair pair) throws Exception {
        return new com.solraria.kaas.core.security.internal.crypto.KeyHolder(pair.getPrivateKey(), pair.getPublicKey());
    }

    private com.solraria.kaas.core.security.internal.crypto.KeyBlob wrapKey(boolean encode, com.solraria.kaas.core.security.internal.crypto.KeyHolder keyHolder) throws Exception {
        return ids.wrap(keyHolder, encode);
    }

    private void storeKey(PreferencesStore.Entry entry, com.solraria.kaas.core.security.internal.crypto.KeyBlob blob) throws Exception {
        final String key = Base64.encodeToString(blob.getEncoded(), Base64.DEFAULT);
        store.put(entry, key);
    }

    private static void decodeKey(String encodedKey, SingleEmitter<? super com.solraria.kaas.core.security.internal.crypto.KeyHolder> emitter) throws Exception {
        final byte[] encryptedBytes = Base64.decode(encodedKey, Base64.DEFAULT);
        emitter.onSuccess(new com.solraria.kaas.core.security.internal.crypto.KeyHolder(encryptedBytes));
    }

    private com.solraria.kaas.core.security.internal.crypto.KeyBlob unwrapKey(boolean encode, com.solraria.kaas.core.security.internal.crypto.KeyHolder keyHolder) throws Exception {
        return ids.unwrap(keyHolder, encode);
    }

    private static com.solraria.kaas.core.security.model.StoredKeyPair toEntry(com.solraria.kaas.core.security.internal.crypto.KeyBlob blob) throws Exception {
        com.solraria.kaas.core.security.internal.crypto.KeyHolder keyHolder = (com.solraria.kaas.core.security.internal.crypto.KeyHolder) blob;
        return new com.solraria.kaas.core.security.model.StoredKeyPair(keyHolder.getPrivateKey(), keyHolder.getPublicKey());
    }
}
