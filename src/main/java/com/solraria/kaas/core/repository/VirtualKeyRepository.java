package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Virtual keys: fetched from the backend and kept in the local database.
 */
public interface VirtualKeyRepository {

    /**
     * Refreshes the local keys from the backend, then follows the local keys.
     */
    Flowable<List<VirtualKeyPrivate>> getVirtualKeys();

    /**
     * The locally kept keys with this id; an empty list when there is none.
     */
    Single<List<VirtualKeyPrivate>> getVirtualKey(String virtualKeyId);

    /**
     * The locally kept key with this id; fails when there is none.
     */
    Single<VirtualKeyPrivate> getVirtualKey(String virtualKeyId, boolean full);

    Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest request);

    Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest request);

    Single<VirtualKeyRevocationResult> revokeVirtualKey(RevokeVirtualKeyJsonRequest request);

    /**
     * Empties the local keys.
     */
    void evictAll();
}
