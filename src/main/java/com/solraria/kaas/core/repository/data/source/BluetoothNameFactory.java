package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.data.a.EcuMessageSource;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds an EcuMessageSource from three providers.
 */
public final class BluetoothNameFactory implements Factory<EcuMessageSource> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<EcuCommandCache> ecuCommandCacheProvider;

  private final Provider<EcuCommandPrivateDataMapper> mapperProvider;

  private BluetoothNameFactory(Provider<RestApi> restApiProvider,
      Provider<EcuCommandCache> ecuCommandCacheProvider,
      Provider<EcuCommandPrivateDataMapper> mapperProvider) {
    this.restApiProvider = restApiProvider;
    this.ecuCommandCacheProvider = ecuCommandCacheProvider;
    this.mapperProvider = mapperProvider;
  }

  @Override
  public EcuMessageSource get() {
    // Argument order must match the EcuMessageSource constructor: rest API, cache, mapper.
    return new EcuMessageSource(restApiProvider.get(), ecuCommandCacheProvider.get(), mapperProvider.get());
  }

  /**
   * The constructor is private, so create() is the only way to obtain this factory.
   */
  public static BluetoothNameFactory create(Provider<RestApi> restApiProvider,
      Provider<EcuCommandCache> ecuCommandCacheProvider,
      Provider<EcuCommandPrivateDataMapper> mapperProvider) {
    return new BluetoothNameFactory(restApiProvider, ecuCommandCacheProvider, mapperProvider);
  }
}
