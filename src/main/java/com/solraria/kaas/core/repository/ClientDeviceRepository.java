package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

/**
 * This client device as the backend knows it.
 */
public interface ClientDeviceRepository {

    Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);
}
