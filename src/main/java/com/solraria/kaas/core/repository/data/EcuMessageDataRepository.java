package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.data.a.EcuMessageStores;
import com.solraria.kaas.core.repository.entity.mapper.EntityMapper;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared device's messages come from the local database (so a vehicle can be synced offline);
 * several shared devices' messages are fetched from the backend, which refreshes the database.
 */
@Singleton
public class EcuMessageDataRepository implements EcuMessageRepository {

    private final EcuMessageStores dataSource;
    private final EntityMapper entityMapper;

    @Inject
    public EcuMessageDataRepository(EcuMessageStores dataSource, EntityMapper entityMapper) {
        this.dataSource = dataSource;
        this.entityMapper = entityMapper;
    }

    @Override
    public Flowable<List<EcuMessagePrivate>> getEcuMessages(String sharedDeviceId) {
        return dataSource.cacheDataSource().getEcuMessages(sharedDeviceId).map(EntityMapper::toEcuMessagePrivate);
    }

    @Override
    public Single<List<EcuMessagePrivate>> getEcuMessages(List<String> sharedDeviceIds) {
        return dataSource.remoteDataSource().getEcuMessages(sharedDeviceIds).map(EntityMapper::toEcuMessagePrivate);
    }

    @Override
    public void evictAll() {
        dataSource.cacheDataSource().clearEcuMessages();
    }
}
