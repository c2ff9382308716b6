/*
 * Passes each client device update request to securityCommand() of the injected data source and
 * returns the resulting Single unchanged, with nothing stored locally.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.data.a.EcuCommandPrivate;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Client device updates go straight to the backend.
 */
@Singleton
public class ClientDeviceDataRepository implements ClientDeviceRepository {

    private final EcuCommandPrivate dataSource;

    @Inject
    public ClientDeviceDataRepository(EcuCommandPrivate dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request) {
        // securityCommand() is called again for every update; this class keeps no reference to its
        // result.
        return dataSource.securityCommand().updateClientDevice(request);
    }
}
