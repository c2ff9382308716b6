/*
 * Synchronises ECU messages from the REST API into EcuMessageCache. Each read zips the API result
 * with a snapshot of the cache, and mergeVirtualKeys deletes cached entries whose id matches no
 * response entry, then saves the response. The single-id variant then switches to the cache's live
 * stream, while the list variant emits the API list itself. getAllEcuMessages and clearEcuMessages
 * both throw UnsupportedOperationException.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.net.RestApi;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public final class EcuMessageRemoteDataSource implements EcuMessageDataStore {

  private final RestApi restApi;

  private final EcuMessageCache cache;

  public EcuMessageRemoteDataSource(RestApi restApi, EcuMessageCache cache) {
    this.restApi = restApi;
    this.cache = cache;
  }

  @Override
  public Flowable<List<EcuMessageEntity>> getAllEcuMessages() {
    throw new UnsupportedOperationException("Operation is not available!!!");
  }

  @Override
  public Flowable<List<EcuMessageEntity>> getEcuMessages(String rta) {
    // zip waits for both sources. The merged list is then discarded and the cache stream is
    // returned, so subscribers also see later cache changes. ReplayingShare shares one upstream
    // subscription and replays the latest list to late subscribers.
    return Single.zip(restApi.getEcuMessages(rta), cache.getEcuMessages(rta).firstOrError(), this::mergeVirtualKeys)
        .flatMapPublisher((virtualKeys) -> cache.getEcuMessages(rta))
        .compose(ReplayingShare.instance());
  }

  @Override
  public Single<List<EcuMessageEntity>> getEcuMessages(List<String> rtas) {
    return Single.zip(restApi.getEcuMessages(rtas), cache.getAllEcuMessages().firstOrError(), this::mergeVirtualKeys);
  }

  @Override
  public void clearEcuMessages() {
    throw new UnsupportedOperationException("Operation is not available!!!");
  }

  // Cached entries whose id is missing from the API response are removed from the cache,
  // then the API response is stored.
  private List<EcuMessageEntity> mergeVirtualKeys(List<EcuMessageEntity> apiVirtualKeys, List<EcuMessageEntity> cacheVirtualKeys) {
    List<EcuMessageEntity> unsyncedVirtualKeys = new ArrayList<>();
    for (EcuMessageEntity cacheVirtualKey : cacheVirtualKeys) {
      boolean synced = false;
      for (EcuMessageEntity apiVirtualKey : apiVirtualKeys) {
        if (apiVirtualKey.getId() == cacheVirtualKey.getId()) {
          synced = true;
          break;
        }
      }
      if (!synced) {
        unsyncedVirtualKeys.add(cacheVirtualKey);
      }
    }
    // Example: cache ids 1, 2, 3 and API ids 2, 3, 4 delete entry 1, then save 2, 3 and 4.
    if (!unsyncedVirtualKeys.isEmpty()) {
      cache.deleteEcuMessages(unsyncedVirtualKeys);
    }
    if (apiVirtualKeys != null) {
      cache.saveEcuMessages(apiVirtualKeys);
    }
    return apiVirtualKeys;
  }
}
