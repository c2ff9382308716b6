/*
 * Supplies the list of throwables held by RepositoryModule, refusing a null result.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

public final class ThrowablesFactory implements Factory<List<Throwable>> {
    private final RepositoryModule module;

    private ThrowablesFactory(RepositoryModule module) {
        this.module = module;
    }

    public static ThrowablesFactory create(RepositoryModule module) {
        return new ThrowablesFactory(module);
    }

    @Override
    public final List<Throwable> get()
    {
        // Returns the same list object on every call, namely the fixed-size view built in the
        // module's constructor.
        return Preconditions.checkNotNull(this.module.throwables(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
