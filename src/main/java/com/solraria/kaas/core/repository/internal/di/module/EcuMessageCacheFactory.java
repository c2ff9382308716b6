/*
 * Each get() pulls a value from the provider and routes it through
 * RepositoryModule.cacheRepository, the module method whose name differs from the EcuMessageCache
 * type it returns.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds EcuMessageCache to the EcuMessageCacheImpl supplied by the provider.
 */
public final class EcuMessageCacheFactory implements Factory<EcuMessageCache> {
    private final RepositoryModule module;
    /**
     * Concrete message cache source, consulted afresh on every get() call rather than cached here.
     */
    private final Provider<EcuMessageCacheImpl> provider;

    private EcuMessageCacheFactory(RepositoryModule module, Provider<EcuMessageCacheImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static EcuMessageCacheFactory create(RepositoryModule module, Provider<EcuMessageCacheImpl> provider) {
        return new EcuMessageCacheFactory(module, provider);
    }

    @Override
    public final EcuMessageCache get()
    {
        // Throws NullPointerException with this message if cacheRepository ever returns null, so
        // callers of get() can rely on a non-null cache.
        return Preconditions.checkNotNull(this.module.cacheRepository(this.provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
