/*
 * Resolves EcuCommandRepository by taking an EcuCommandDataRepository from the provider and
 * passing it to RepositoryModule.ecuCommandRepository, which returns the same object typed as the
 * repository interface.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuCommandRepositoryFactory implements Factory<EcuCommandRepository> {
    private final RepositoryModule module;
    /**
     * Supplies the concrete data repository; it is queried each time get() runs.
     */
    private final Provider<EcuCommandDataRepository> provider;

    private EcuCommandRepositoryFactory(RepositoryModule module, Provider<EcuCommandDataRepository> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static EcuCommandRepositoryFactory create(RepositoryModule module, Provider<EcuCommandDataRepository> provider) {
        return new EcuCommandRepositoryFactory(module, provider);
    }

    @Override
    public final EcuCommandRepository get()
    {
        // Order matters only in that the provider must deliver its value before the module can
        // wrap it; a null result is rejected with NullPointerException.
        return Preconditions.checkNotNull(this.module.ecuCommandRepository(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
