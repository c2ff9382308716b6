/*
 * Each get() takes an instance from the provider and passes it to
 * RepositoryModule.virtualKeyCache, returning that module method's result once it has been checked
 * for null.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds VirtualKeyCache to the VirtualKeyCacheImpl supplied by the provider.
 */
public final class SharedDeviceCacheFactory implements Factory<VirtualKeyCache> {
    private final RepositoryModule module;
    /**
     * Concrete cache source, read once per get() call; this factory keeps no instance between
     * calls.
     */
    private final Provider<VirtualKeyCacheImpl> provider;

    private SharedDeviceCacheFactory(RepositoryModule module, Provider<VirtualKeyCacheImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static SharedDeviceCacheFactory create(RepositoryModule module, Provider<VirtualKeyCacheImpl> provider) {
        return new SharedDeviceCacheFactory(module, provider);
    }

    @Override
    public final VirtualKeyCache get()
    {
        // Throws NullPointerException with this message if virtualKeyCache returns null, so
        // injection sites always receive a non-null VirtualKeyCache.
        return Preconditions.checkNotNull(this.module.virtualKeyCache(this.provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
