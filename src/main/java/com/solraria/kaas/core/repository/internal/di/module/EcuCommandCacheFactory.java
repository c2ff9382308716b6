/*
 * Resolves EcuCommandCache by first taking an EcuCommandCacheImpl from the injected provider and
 * then passing it through RepositoryModule.ecuCommandCache, which returns it as the interface
 * type.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuCommandCacheFactory implements Factory<EcuCommandCache> {
    private final RepositoryModule module;
    /**
     * Source of the concrete cache, read once per get() call.
     */
    private final Provider<EcuCommandCacheImpl> provider;

    private EcuCommandCacheFactory(RepositoryModule module, Provider<EcuCommandCacheImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static EcuCommandCacheFactory create(RepositoryModule module, Provider<EcuCommandCacheImpl> provider) {
        return new EcuCommandCacheFactory(module, provider);
    }

    @Override
    public final EcuCommandCache get()
    {
        // The provider is read before the module method runs; a null returned by the module raises
        // NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.ecuCommandCache(this.provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
