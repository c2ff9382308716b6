/*
 * Declares one remote call that sends a client device update and emits a Boolean result.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

public interface ClientDeviceRemoteDataSource {

  Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest parameters);
}
