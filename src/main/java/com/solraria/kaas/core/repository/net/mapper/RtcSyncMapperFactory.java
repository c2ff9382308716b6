/*
 * Dagger factory that builds a new RtcSyncMapper on each get, drawing both mappers from their
 * providers at that moment.
 */
package com.solraria.kaas.core.repository.net.mapper;

import com.solraria.kaas.core.repository.entity.mapper.EntityMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A factory for creating RtcSyncMapper objects.
 */
public final class RtcSyncMapperFactory implements Factory<RtcSyncMapper> {
  private final Provider<EcuMessageMapper> ecuMessageMapperProvider;

  private final Provider<EntityMapper> entityMapperProvider;

  private RtcSyncMapperFactory(Provider<EcuMessageMapper> ecuMessageMapperProvider,
      Provider<EntityMapper> entityMapperProvider) {
    this.ecuMessageMapperProvider = ecuMessageMapperProvider;
    this.entityMapperProvider = entityMapperProvider;
  }

  @Override
  public RtcSyncMapper get() {
    // The providers are asked on every call, so whether the two mappers are shared across results
    // depends on how those providers are scoped.
    return new RtcSyncMapper(ecuMessageMapperProvider.get(), entityMapperProvider.get());
  }

  public static RtcSyncMapperFactory create(Provider<EcuMessageMapper> ecuMessageMapperProvider,
      Provider<EntityMapper> entityMapperProvider) {
    // Each call returns a new factory wrapping the given providers.
    return new RtcSyncMapperFactory(ecuMessageMapperProvider, entityMapperProvider);
  }
}
