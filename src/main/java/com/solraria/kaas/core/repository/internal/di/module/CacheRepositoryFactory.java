package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.cache.CacheRepository;
import com.solraria.kaas.core.repository.cache.CacheRepositoryImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds CacheRepository to the CacheRepositoryImpl supplied by the provider.
 */
public final class CacheRepositoryFactory implements Factory<CacheRepository> {
    private final RepositoryModule module;
    private final Provider<CacheRepositoryImpl> provider;

    private CacheRepositoryFactory(RepositoryModule module, Provider<CacheRepositoryImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static CacheRepositoryFactory create(RepositoryModule module, Provider<CacheRepositoryImpl> provider) {
        return new CacheRepositoryFactory(module, provider);
    }

    @Override
    public final CacheRepository get()
    {
        // No caching happens here: each get() asks the provider again and passes the result
        // through the module. A null result throws NullPointerException.
        return Preconditions.checkNotNull(this.module.cacheRepository(this.provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
