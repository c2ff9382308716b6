/*
 * Hands out the Room database from RepositoryModule.database(), calling that method on every
 * get(); this class keeps no instance of its own.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DatabaseFactory implements Factory<RepositoryDatabase> {
    private final RepositoryModule module;

    private DatabaseFactory(RepositoryModule module) {
        this.module = module;
    }

    public static DatabaseFactory create(RepositoryModule module) {
        return new DatabaseFactory(module);
    }

    @Override
    public final RepositoryDatabase get()
    {
        // A null from the module becomes a NullPointerException carrying this message.
        return Preconditions.checkNotNull(this.module.database(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
