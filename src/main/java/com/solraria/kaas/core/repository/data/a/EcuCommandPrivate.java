/*
 * Injected singleton that holds one RestApi and adapts its updateClientDevice method to the
 * ClientDeviceRemoteDataSource interface through a method reference.
 */
package com.solraria.kaas.core.repository.data.a;

import com.solraria.kaas.core.repository.data.source.ClientDeviceRemoteDataSource;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuCommandPrivate {
    private final RestApi restApi;

    @Inject
    public EcuCommandPrivate(final RestApi restApi) {
        this.restApi = restApi;
    }

    /**
     * The client device source: this singleton's RestApi updateClientDevice.
     */
    public final ClientDeviceRemoteDataSource securityCommand() {
        return restApi::updateClientDevice;
    }
}
