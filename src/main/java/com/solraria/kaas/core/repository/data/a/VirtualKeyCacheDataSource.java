/*
 * Serves virtual keys from the local VirtualKeyCache alone, for callers that must not reach the
 * network. Reads pass cache streams through unchanged, saveKeys puts off the write until
 * subscription, and clearKeys empties the cache when called. The class is package-private, so only
 * code in this package can build one over a given cache.
 */
package com.solraria.kaas.core.repository.data.a;

import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Cache-only source over VirtualKeyCache. fetchKeys and the server-side create, update and revoke
 * always throw.
 */
final class VirtualKeyCacheDataSource implements VirtualKeyDataSource {
    /**
     * The one VirtualKeyCache every method here reads or writes; it is set once in the
     * constructor.
     */
    private final com.solraria.kaas.core.repository.cache.VirtualKeyCache serialNumbers;

    VirtualKeyCacheDataSource(final com.solraria.kaas.core.repository.cache.VirtualKeyCache cache) {
        this.serialNumbers = cache;
    }

    /**
     * Emits straight from the cache, with no server call.
     */
    @Override
    public final Flowable<List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity>> observeKeys() {
        return serialNumbers.observeAll();
    }

    @Override
    public final Single<List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity>> fetchKeys() {
        // Throws when called, before any Single exists, so callers get the exception directly
        // rather than through onError.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final void clearKeys() {
        // Runs when called, unlike saveKeys, which waits for a subscriber.
        serialNumbers.clear();
    }

    @Override
    public final Single<List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity>> findKeys(String keyId) {
        // Looks up by key id; any filtering is left to the cache.
        return serialNumbers.findAll(keyId);
    }

    /**
     * The full flag is passed straight to the cache lookup.
     */
    @Override
    public final Single<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> findKey(String serialNumber, boolean full) {
        return serialNumbers.find(serialNumber, full);
    }

    /**
     * putAll runs on each subscription, not when this method is called. The given list is emitted
     * back as is.
     */
    @Override
    public final Single<List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity>> saveKeys(List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> serialNums) {
        return Single.fromCallable(() -> cacheNumbers(serialNums));
    }

    /**
     * Returns a raw List, and fromCallable turns a putAll exception into the Single's error.
     */
    private List cacheNumbers(List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> serialNums) throws Exception {
        serialNumbers.putAll(serialNums);
        return serialNums;
    }

    @Override
    public final Single<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest request) {
        // Like fetchKeys, each of the three server operations throws at call time.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest request) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest request) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
