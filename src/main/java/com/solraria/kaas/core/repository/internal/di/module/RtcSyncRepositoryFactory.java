/*
 * Resolves RtcSyncRepository by taking an RtcSyncDataRepository from the provider and passing it
 * to RepositoryModule.rtcSyncRepository, which returns the same object as the interface type.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RtcSyncRepositoryFactory implements Factory<RtcSyncRepository> {
    private final RepositoryModule module;
    /**
     * Supplies the concrete sync data repository, queried anew on each get() call.
     */
    private final Provider<RtcSyncDataRepository> provider;

    private RtcSyncRepositoryFactory(RepositoryModule module, Provider<RtcSyncDataRepository> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static RtcSyncRepositoryFactory create(RepositoryModule module, Provider<RtcSyncDataRepository> provider) {
        return new RtcSyncRepositoryFactory(module, provider);
    }

    @Override
    public final RtcSyncRepository get()
    {
        // The provider is consulted before the module method runs; a null result raises
        // NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.rtcSyncRepository(this.provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
