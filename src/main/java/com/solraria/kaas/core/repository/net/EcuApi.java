/*
 * Declares the backend's HTTP endpoints for Retrofit. Each method maps to one verb and path and
 * returns a Single wrapping the raw Retrofit Response. Callers therefore get the status code and
 * error body for non-2xx replies, and the Single fails only when no reply arrives. Request objects
 * go as bodies, and path and query arguments fill in the URL.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.CreateVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetEcuMessagesJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetMiddlewarePublicKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetRtcSyncJsonResponse;
import com.solraria.kaas.core.repository.net.response.GetVirtualKeysJsonResponse;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.solraria.kaas.core.repository.net.response.ServerTimeJsonResponse;
import com.solraria.kaas.core.repository.net.response.UpdateVirtualKeyJsonResponse;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit description of the backend's endpoints (paths relative to the base URL).
 */
interface EcuApi {

    @GET("time")
    Single<Response<ServerTimeJsonResponse>> getServerTime();

    @GET("virtual-keys")
    Single<Response<GetVirtualKeysJsonResponse>> getVirtualKeys();

    @POST("virtual-keys")
    Single<Response<CreateVirtualKeyJsonResponse>> createVirtualKey(@Body CreateVirtualKeyJsonRequest request);

    /**
     * {id} is filled from the first argument and URL-encoded, and the body carries the new values.
     */
    @PUT("virtual-keys/{id}")
    Single<Response<UpdateVirtualKeyJsonResponse>> updateVirtualKey(@Path("id") String id, @Body UpdateVirtualKeyJsonRequest request);

    /**
     * No body is sent, and the id travels in the path only.
     */
    @DELETE("virtual-keys/{id}")
    Single<Response<RevokeVirtualKeyJsonResponse>> revokeVirtualKey(@Path("id") String id);

    @GET("shared-devices/{sharedDeviceId}/ecu-messages")
    Single<Response<GetEcuMessagesJsonResponse>> getEcuMessages(@Path("sharedDeviceId") String sharedDeviceId);

    /**
     * The list becomes a repeated query parameter: ids a and b give
     * ecu-messages?sharedDeviceId=a&sharedDeviceId=b. This overload differs from the path version
     * only by its parameter type.
     */
    @GET("ecu-messages")
    Single<Response<GetEcuMessagesJsonResponse>> getEcuMessages(@Query("sharedDeviceId") List<String> sharedDeviceIds);

    /**
     * The Void body means only the status of the response carries meaning.
     */
    @POST("ecu-commands")
    Single<Response<Void>> sendEcuCommands(@Body EcuCommandJsonRequest request);

    @PUT("client-device")
    Single<Response<Void>> updateClientDevice(@Body UpdateClientDeviceJsonRequest request);

    /**
     * Both query values are appended to the URL, and Retrofit leaves out a parameter whose value
     * is null.
     */
    @GET("shared-devices/{sharedDeviceId}/rtc-sync")
    Single<Response<GetRtcSyncJsonResponse>> getRtcSync(@Path("sharedDeviceId") String sharedDeviceId,
                                                        @Query("rtcRequestId") String rtcRequestId,
                                                        @Query("functionCode") String functionCode);

    @GET("middleware/public-key")
    Single<Response<GetMiddlewarePublicKeyJsonResponse>> getMiddlewarePublicKey();
}
