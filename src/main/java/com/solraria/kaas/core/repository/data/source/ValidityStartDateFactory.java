package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.DataCache;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for DataStoreFactory. Each get() builds a new instance from the current provider
 * values.
 */
public final class ValidityStartDateFactory implements Factory<DataStoreFactory> {
  private final Provider<DataCache> serialNumberProvider;

  private final Provider<RestApi> restApiProvider;

  private ValidityStartDateFactory(Provider<DataCache> serialNumberProvider,
      Provider<RestApi> restApiProvider) {
    this.serialNumberProvider = serialNumberProvider;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public DataStoreFactory get() {
    // Argument order, the DataCache first and the rest API second, must match the DataStoreFactory
    // constructor.
    return new DataStoreFactory(serialNumberProvider.get(), restApiProvider.get());
  }

  public static ValidityStartDateFactory create(Provider<DataCache> serialNumberProvider,
      Provider<RestApi> restApiProvider) {
    return new ValidityStartDateFactory(serialNumberProvider, restApiProvider);
  }
}
