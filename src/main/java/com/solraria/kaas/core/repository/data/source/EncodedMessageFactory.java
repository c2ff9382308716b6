package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.data.a.VirtualKeyHolder;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for VirtualKeyHolder. Each get() builds a new instance from the current
 * provider values.
 */
public final class EncodedMessageFactory implements Factory<VirtualKeyHolder> {
  private final Provider<EcuMessageCache> cacheProvider;

  private final Provider<RestApi> restApiProvider;

  private EncodedMessageFactory(Provider<EcuMessageCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    this.cacheProvider = cacheProvider;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public VirtualKeyHolder get() {
    // The order, cache first and rest API second, must match the VirtualKeyHolder
    // constructor.
    return new VirtualKeyHolder(cacheProvider.get(), restApiProvider.get());
  }

  public static EncodedMessageFactory create(Provider<EcuMessageCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    return new EncodedMessageFactory(cacheProvider, restApiProvider);
  }
}
