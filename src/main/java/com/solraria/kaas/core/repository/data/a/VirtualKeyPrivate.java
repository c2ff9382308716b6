package com.solraria.kaas.core.repository.data.a;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Handed out by VirtualKeyHolder as RemoteVirtualKeySource or CachedVirtualKeySource, both built
 * over the same cache.
 */
public interface VirtualKeyPrivate {

    Flowable<List<com.solraria.kaas.core.repository.entity.EcuCommandPrivate>> getVirtualKey(String keyId);

    Single<List<com.solraria.kaas.core.repository.entity.EcuCommandPrivate>> getVirtualKeys(List<String> keyIds);

    Flowable<List<com.solraria.kaas.core.repository.entity.EcuCommandPrivate>> observeVirtualKeys();

    void clearVirtualKeys();
}
