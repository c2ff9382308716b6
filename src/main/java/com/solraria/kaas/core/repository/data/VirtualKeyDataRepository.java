/*
 * Presents virtual keys to callers as VirtualKeyPrivate objects, converting data-source entities
 * with one of the two injected mappers. Lists go through entityListMapper and single keys through
 * entityMapper. Reads of the key list and every create, update and revoke use the remote side of
 * the VirtualKeyProvider, while id lookups and evictAll use its cache side.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.core.repository.data.a.VirtualKeyProvider;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityListMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The key list and all changes go through the backend and land in the local database; lookups
 * by id read the local database only.
 */
@Singleton
public class VirtualKeyDataRepository implements VirtualKeyRepository {

    private final VirtualKeyProvider dataSource;
    private final VirtualKeyEntityMapper entityMapper;
    private final VirtualKeyEntityListMapper entityListMapper;

    @Inject
    public VirtualKeyDataRepository(VirtualKeyProvider dataSource, VirtualKeyEntityMapper entityMapper,
                                    VirtualKeyEntityListMapper entityListMapper) {
        this.dataSource = dataSource;
        this.entityMapper = entityMapper;
        this.entityListMapper = entityListMapper;
    }

    @Override
    public Flowable<List<VirtualKeyPrivate>> getVirtualKeys() {
        // observeKeys returns a Flowable, so every list it emits is mapped again as it arrives.
        return dataSource.remoteDataSource().observeKeys().map(entityListMapper::transform);
    }

    @Override
    public Single<List<VirtualKeyPrivate>> getVirtualKey(String virtualKeyId) {
        // This overload maps a whole list, so a lookup that finds no keys maps to an empty list.
        return dataSource.cacheDataSource().findKeys(virtualKeyId).map(entityListMapper::transform);
    }

    @Override
    public Single<VirtualKeyPrivate> getVirtualKey(String virtualKeyId, boolean full) {
        // The boolean is handed to findKey unchanged; this class does not interpret it.
        return dataSource.cacheDataSource().findKey(virtualKeyId, full).map(entityMapper::transform);
    }

    @Override
    public Single<VirtualKeyPrivate> createVirtualKey(CreateVirtualKeyJsonRequest request) {
        return dataSource.remoteDataSource().createVirtualKey(request).map(entityMapper::transform);
    }

    @Override
    public Single<VirtualKeyPrivate> updateVirtualKey(UpdateVirtualKeyJsonRequest request) {
        return dataSource.remoteDataSource().updateVirtualKey(request).map(entityMapper::transform);
    }

    @Override
    public Single<VirtualKeyRevocationResult> revokeVirtualKey(RevokeVirtualKeyJsonRequest request) {
        // Only the response's isRevoked flag is kept: true maps to SUCCESSFUL and false to FAILED.
        // A request that fails reaches the caller as an error on the Single, not as FAILED.
        return dataSource.remoteDataSource().revokeVirtualKey(request)
                .map(response -> response.isRevoked() ? VirtualKeyRevocationResult.SUCCESSFUL : VirtualKeyRevocationResult.FAILED);
    }

    @Override
    public void evictAll() {
        // Clears only the cached keys; no request is sent to the backend.
        dataSource.cacheDataSource().clearKeys();
    }
}
