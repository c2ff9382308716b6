package com.solraria.kaas.core.security.internal.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuSessionControllerFactory implements Factory {
  private Provider<LegacyStore> idsProvider;

  private Provider<PreferencesStore> storeProvider;

  public EcuSessionControllerFactory(Provider<LegacyStore> idsProvider, Provider<PreferencesStore> storeProvider) {
    this.idsProvider = idsProvider;
    this.storeProvider = storeProvider;
  }

  public static EcuSessionController create(LegacyStore ids, PreferencesStore store) {
    return new EcuSessionController(ids, store);
  }

  @Override
  public final Object get() {
    return new EcuSessionController(idsProvider.get(), storeProvider.get());
  }
}
