/*
 * Dagger factory for StoreMigrator: get builds a new migrator from both store providers on every
 * call, while the static create builds one from stores the caller already holds, with no providers
 * involved.
 */
package com.solraria.kaas.core.security.internal.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreMigratorFactory implements Factory {
  private Provider<LegacyStore> legacyStoreProvider;

  private Provider<PreferencesStore> storeProvider;

  public StoreMigratorFactory(Provider<LegacyStore> legacyStoreProvider, Provider<PreferencesStore> storeProvider) {
    this.legacyStoreProvider = legacyStoreProvider;
    this.storeProvider = storeProvider;
  }

  public static StoreMigrator create(LegacyStore legacyStore, PreferencesStore store) {
    return new StoreMigrator(legacyStore, store);
  }

  @Override
  public final Object get() {
    return new StoreMigrator(legacyStoreProvider.get(), storeProvider.get());
  }
}
