package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.data.a.VirtualKeyProvider;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for VirtualKeyProvider. Each get() builds a new instance from the current provider
 * values.
 */
public final class ValidityStartDateFactory implements Factory<VirtualKeyProvider> {
  private final Provider<VirtualKeyCache> cacheProvider;

  private final Provider<RestApi> restApiProvider;

  private ValidityStartDateFactory(Provider<VirtualKeyCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    this.cacheProvider = cacheProvider;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public VirtualKeyProvider get() {
    // Argument order, the VirtualKeyCache first and the rest API second, must match the VirtualKeyProvider
    // constructor.
    return new VirtualKeyProvider(cacheProvider.get(), restApiProvider.get());
  }

  public static ValidityStartDateFactory create(Provider<VirtualKeyCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    return new ValidityStartDateFactory(cacheProvider, restApiProvider);
  }
}
