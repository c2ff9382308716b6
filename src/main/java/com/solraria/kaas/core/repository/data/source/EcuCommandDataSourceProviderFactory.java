/*
 * Builds EcuCommandDataSourceProvider instances for Dagger from providers of the REST API, the ECU
 * command cache and the private data mapper. The constructor is private, so callers get the
 * factory only through create(). The providers are stored without being queried and are read only
 * inside get(), so each get() call builds a new EcuCommandDataSourceProvider from whatever the
 * three providers return at that moment.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.data.a.EcuCommandDataSourceProvider;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds an EcuCommandDataSourceProvider from three providers.
 */
public final class EcuCommandDataSourceProviderFactory implements Factory<EcuCommandDataSourceProvider> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<EcuCommandCache> ecuCommandCacheProvider;

  private final Provider<EcuCommandPrivateDataMapper> mapperProvider;

  private EcuCommandDataSourceProviderFactory(Provider<RestApi> restApiProvider,
      Provider<EcuCommandCache> ecuCommandCacheProvider,
      Provider<EcuCommandPrivateDataMapper> mapperProvider) {
    this.restApiProvider = restApiProvider;
    this.ecuCommandCacheProvider = ecuCommandCacheProvider;
    this.mapperProvider = mapperProvider;
  }

  @Override
  public EcuCommandDataSourceProvider get() {
    // Argument order must match the EcuCommandDataSourceProvider constructor: rest API, cache, mapper.
    return new EcuCommandDataSourceProvider(restApiProvider.get(), ecuCommandCacheProvider.get(), mapperProvider.get());
  }

  /**
   * Static entry point used instead of the private constructor; it stores the providers without
   * calling any of them.
   */
  public static EcuCommandDataSourceProviderFactory create(Provider<RestApi> restApiProvider,
      Provider<EcuCommandCache> ecuCommandCacheProvider,
      Provider<EcuCommandPrivateDataMapper> mapperProvider) {
    return new EcuCommandDataSourceProviderFactory(restApiProvider, ecuCommandCacheProvider, mapperProvider);
  }
}
