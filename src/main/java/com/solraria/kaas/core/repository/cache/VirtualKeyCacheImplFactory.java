/*
 * Dagger factory for the virtual key cache. create only stores the database provider; each get()
 * call asks that provider for a database and builds a new VirtualKeyCacheImpl around it.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyCacheImplFactory implements Factory<VirtualKeyCacheImpl> {
    private final Provider<RepositoryDatabase> databaseProvider;

    private VirtualKeyCacheImplFactory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static VirtualKeyCacheImplFactory create(Provider<RepositoryDatabase> databaseProvider) {
        return new VirtualKeyCacheImplFactory(databaseProvider);
    }

    @Override
    public final VirtualKeyCacheImpl get() {
        return new VirtualKeyCacheImpl(this.databaseProvider.get());
    }
}
