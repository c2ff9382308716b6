/*
 * Dagger factory that builds RtcSyncDataSourceProvider objects from a RestApi provider. create
 * wraps the provider, and get builds each product. Because the constructor is private, create is
 * the only entry point.
 */
package com.solraria.kaas.core.repository.data.a;

import com.solraria.kaas.core.repository.data.source.RtcSyncDataSourceProvider;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyFactory implements Factory<RtcSyncDataSourceProvider> {
    /**
     * The provider is kept rather than resolved here, so the RestApi is looked up on each get
     * call.
     */
    private final Provider<RestApi> restApiProvider;

    private VirtualKeyFactory(final Provider<RestApi> restApiProvider) {
        this.restApiProvider = restApiProvider;
    }

    public static VirtualKeyFactory create(final Provider<RestApi> restApiProvider) {
        return new VirtualKeyFactory(restApiProvider);
    }

    /**
     * Each call builds a new RtcSyncDataSourceProvider with a RestApi taken from the provider at that
     * moment.
     */
    @Override
    public final RtcSyncDataSourceProvider get() {
        return new RtcSyncDataSourceProvider(this.restApiProvider.get());
    }
}
