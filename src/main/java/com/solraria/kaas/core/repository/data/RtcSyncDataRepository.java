/*
 * Hands each RTC sync request to a data source created by the injected provider and returns its
 * Single<RtcSyncPrivate> unchanged.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.data.source.RtcSyncDataSourceProvider;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * RTC sync requests go straight to the backend.
 */
@Singleton
public class RtcSyncDataRepository implements RtcSyncRepository {

    private final RtcSyncDataSourceProvider dataSourceProvider;

    @Inject
    public RtcSyncDataRepository(RtcSyncDataSourceProvider dataSourceProvider) {
        this.dataSourceProvider = dataSourceProvider;
    }

    @Override
    public Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest request) {
        // A data source is created through the provider on every request, so this class holds no
        // per-request state.
        return dataSourceProvider.createRtcSyncDataSource().getRtcSync(request);
    }
}
