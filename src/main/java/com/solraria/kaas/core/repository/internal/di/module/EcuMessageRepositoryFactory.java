/*
 * Resolves EcuMessageRepository by taking an EcuMessageDataRepository from the provider and
 * passing it to RepositoryModule.ecuMessageRepository, which hands back that same object as the
 * interface.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuMessageRepositoryFactory implements Factory<EcuMessageRepository> {
    private final RepositoryModule module;
    /**
     * Supplies the concrete data repository; read once for each get() call.
     */
    private final Provider<EcuMessageDataRepository> provider;

    private EcuMessageRepositoryFactory(RepositoryModule module, Provider<EcuMessageDataRepository> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static EcuMessageRepositoryFactory create(RepositoryModule module, Provider<EcuMessageDataRepository> provider) {
        return new EcuMessageRepositoryFactory(module, provider);
    }

    @Override
    public final EcuMessageRepository get()
    {
        // The module method only widens the type, so a null here could only come from the
        // provider; either way it surfaces as NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.ecuMessageRepository(this.provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
