/*
 * Builds EcuMessageCacheImpl for dependency injection. create stores the database provider, and
 * get asks it for a database and wraps that in a new cache. get keeps nothing itself, so each call
 * returns a new cache object.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuMessageCacheImplFactory implements Factory<EcuMessageCacheImpl> {
    private final Provider<RepositoryDatabase> databaseProvider;

    private EcuMessageCacheImplFactory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static EcuMessageCacheImplFactory create(Provider<RepositoryDatabase> databaseProvider) {
        return new EcuMessageCacheImplFactory(databaseProvider);
    }

    @Override
    public final EcuMessageCacheImpl get() {
        return new EcuMessageCacheImpl(this.databaseProvider.get());
    }
}
