/*
 * Serves ECU messages straight from EcuMessageCache: each method delegates to the cache, passing
 * streams through unchanged and forwarding clearing to cache.clear().
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public final class EcuMessageCacheDataSource implements EcuMessageDataStore {

  private final EcuMessageCache cache;

  public EcuMessageCacheDataSource(EcuMessageCache cache) {
    this.cache = cache;
  }

  @Override
  public Flowable<List<EcuMessageEntity>> getAllEcuMessages() {
    return cache.getAllEcuMessages();
  }

  @Override
  public Flowable<List<EcuMessageEntity>> getEcuMessages(String sharedDeviceId) {
    return cache.getEcuMessages(sharedDeviceId);
  }

  @Override
  public Single<List<EcuMessageEntity>> getEcuMessages(List<String> sharedDeviceIds) {
    // firstOrError turns the first list the cache stream emits into a Single, and fails with
    // NoSuchElementException if the stream completes without emitting.
    return cache.getAllEcuMessages().firstOrError();
  }

  @Override
  public void clearEcuMessages() {
    cache.clear();
  }
}
