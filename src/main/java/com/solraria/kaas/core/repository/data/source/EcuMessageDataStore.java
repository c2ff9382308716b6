package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Handed out by EcuMessageStores as EcuMessageRemoteDataSource (remote) or EcuMessageCacheDataSource
 * (cached), both built over the same cache.
 */
public interface EcuMessageDataStore {

    Flowable<List<EcuMessageEntity>> getEcuMessages(String sharedDeviceId);

    Single<List<EcuMessageEntity>> getEcuMessages(List<String> sharedDeviceIds);

    Flowable<List<EcuMessageEntity>> getAllEcuMessages();

    void clearEcuMessages();
}
