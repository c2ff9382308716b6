/*
 * Builds EcuCommandCacheImpl for dependency injection. create stores the database provider, and
 * get asks it for a database and wraps that in a new cache. get keeps nothing itself, so each call
 * returns a new cache object.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandCacheImplFactory implements Factory<EcuCommandCacheImpl> {
    private final Provider<RepositoryDatabase> databaseProvider;

    private EcuCommandCacheImplFactory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static EcuCommandCacheImplFactory create(Provider<RepositoryDatabase> databaseProvider) {
        return new EcuCommandCacheImplFactory(databaseProvider);
    }

    @Override
    public final EcuCommandCacheImpl get() {
        return new EcuCommandCacheImpl(this.databaseProvider.get());
    }
}
