package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.data.a.EcuMessageStores;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for EcuMessageStores. Each get() builds a new instance from the current
 * provider values.
 */
public final class EcuMessageStoresFactory implements Factory<EcuMessageStores> {
  private final Provider<EcuMessageCache> cacheProvider;

  private final Provider<RestApi> restApiProvider;

  private EcuMessageStoresFactory(Provider<EcuMessageCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    this.cacheProvider = cacheProvider;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public EcuMessageStores get() {
    // The order, cache first and rest API second, must match the EcuMessageStores
    // constructor.
    return new EcuMessageStores(cacheProvider.get(), restApiProvider.get());
  }

  public static EcuMessageStoresFactory create(Provider<EcuMessageCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    return new EcuMessageStoresFactory(cacheProvider, restApiProvider);
  }
}
