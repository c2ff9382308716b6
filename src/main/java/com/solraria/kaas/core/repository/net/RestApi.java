/*
 * Declares the client's view of the backend. Setup calls supply the base URL and credentials, and
 * each endpoint has one reactive call that emits mapped entities, booleans or response objects
 * instead of HTTP replies. Because it extends Parcelable, an implementation can travel in an
 * Android Parcel.
 */
package com.solraria.kaas.core.repository.net;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Single;

import java.util.List;

/**
 * The backend's REST API. {@link #baseUrl(String)} must be called before any request.
 */
public interface RestApi extends Parcelable {

    void baseUrl(String serverUrl);

    /**
     * Sends the API key and secret with every request.
     */
    void setAuthentication(String apiKey, String apiSecret);

    Single<Long> getServerTime();

    Single<List<VirtualKeyEntity>> getVirtualKeys();

    Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest createRequest);

    Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest updateRequest);

    Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest revokeRequest);

    Single<List<EcuMessageEntity>> getEcuMessages(String sharedDeviceId);

    /**
     * Fetches messages for several shared devices in one call, while the overload above asks for a
     * single device.
     */
    Single<List<EcuMessageEntity>> getEcuMessages(List<String> sharedDeviceIds);

    /**
     * Emits a Boolean instead of a body, because the endpoint behind it returns none.
     */
    Single<Boolean> sendEcuCommands(EcuCommandJsonRequest ecuCommandRequest);

    Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest updateDeviceRequest);

    /**
     * Takes the seed and the shared device id in one request object, which also supplies the fixed
     * function code.
     */
    Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest rtcSyncJsonRequest);

    Single<GetMiddlewarePublicKeyJsonResponse> getMiddlewarePublicKey();
}
