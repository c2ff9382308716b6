package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

/**
 * Vehicle clock synchronisation through the backend.
 */
public interface RtcSyncRepository {

    Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request);
}
