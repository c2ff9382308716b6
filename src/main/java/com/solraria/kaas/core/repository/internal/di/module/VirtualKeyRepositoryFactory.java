/*
 * Resolves VirtualKeyRepository by taking a VirtualKeyDataRepository from the provider and passing
 * it to RepositoryModule.virtualKeyRepository, which returns that same object typed as the
 * interface.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VirtualKeyRepositoryFactory implements Factory<VirtualKeyRepository> {
    private final RepositoryModule module;
    /**
     * Supplies the concrete virtual key data repository; it is read once for each get() call.
     */
    private final Provider<VirtualKeyDataRepository> provider;

    private VirtualKeyRepositoryFactory(RepositoryModule module, Provider<VirtualKeyDataRepository> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static VirtualKeyRepositoryFactory create(RepositoryModule module, Provider<VirtualKeyDataRepository> provider) {
        return new VirtualKeyRepositoryFactory(module, provider);
    }

    @Override
    public final VirtualKeyRepository get()
    {
        // The provider value is fetched before the module wraps it; a null result becomes
        // NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.virtualKeyRepository(this.provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
