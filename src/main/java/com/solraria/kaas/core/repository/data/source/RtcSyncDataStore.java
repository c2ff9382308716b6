package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

/**
 * Data-layer contract for the date and time sync. One request gives one RtcSyncPrivate or an
 * error.
 */
public interface RtcSyncDataStore {
    /**
     * Synchronizes date and time.
     *
     * @param request sync request
     * @return Single object with RtcSyncPrivate inner
     */
    Single<RtcSyncPrivate> getRtcSync(final RtcSyncJsonRequest request);
}
