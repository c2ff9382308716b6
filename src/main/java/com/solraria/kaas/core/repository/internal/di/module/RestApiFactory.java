/*
 * Resolves RestApi by taking a RestApiImpl from the injected provider and passing it through
 * RepositoryModule.restApi, which returns it typed as the interface.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RestApiFactory implements Factory<RestApi> {
    private final RepositoryModule module;
    /**
     * Concrete network implementation source, read on each get() call.
     */
    private final Provider<RestApiImpl> provider;

    private RestApiFactory(RepositoryModule module, Provider<RestApiImpl> provider) {
        this.module = module;
        this.provider = provider;
    }

    public static RestApiFactory create(RepositoryModule module, Provider<RestApiImpl> provider) {
        return new RestApiFactory(module, provider);
    }

    @Override
    public final RestApi get()
    {
        // A null from the module is turned into NullPointerException carrying this message, so
        // get() never returns null.
        return Preconditions.checkNotNull(this.module.restApi(this.provider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
