/*
 * Dagger factory for EcuCommandPrivate. create stores a RestApi provider, and each get call asks
 * that provider for a RestApi and builds a new EcuCommandPrivate from it. The private constructor
 * leaves create as the only way to obtain a factory.
 */
package com.solraria.kaas.core.repository.data.a;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandPrivateFactory implements Factory<EcuCommandPrivate> {
    private final Provider<RestApi> restApiProvider;

    private EcuCommandPrivateFactory(final Provider<RestApi> restApiProvider) {
        this.restApiProvider = restApiProvider;
    }

    public static EcuCommandPrivateFactory create(final Provider<RestApi> restApiProvider) {
        return new EcuCommandPrivateFactory(restApiProvider);
    }

    @Override
    public final EcuCommandPrivate get() {
        return new EcuCommandPrivate(this.restApiProvider.get());
    }
}
