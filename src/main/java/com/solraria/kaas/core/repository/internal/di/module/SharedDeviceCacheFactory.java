package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.cache.SharedDeviceCache;
import com.solraria.kaas.core.repository.cache.SharedDeviceCacheImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds SharedDeviceCache to the SharedDeviceCacheImpl supplied by the provider.
 */
public final class SharedDeviceCacheFactory implements Factory<SharedDeviceCache> {
    private final RepositoryModule module;
    private final Provider<SharedDeviceCacheImpl> provider;

    private SharedDeviceCacheFactory(RepositoryModule module, Provider<SharedDeviceCacheImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static SharedDeviceCacheFactory create(RepositoryModule module, Provider<SharedDeviceCacheImpl> provider) {
        return new SharedDeviceCacheFactory(module, provider);
    }

    @Override
    public final SharedDeviceCache get()
    {
        // This factory keeps no instance: each get() asks the provider again and passes the result
        // through the module. A null result throws NullPointerException.
        return Preconditions.checkNotNull(this.module.sharedDeviceCache(this.provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
