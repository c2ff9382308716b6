/*
 * Answers RTC sync requests by passing them straight to RestApi.getRtcSync, without caching and
 * without changing the request or the emitted RtcSyncPrivate.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;

import io.reactivex.Single;

public final class RtcSyncDataSource implements RtcSyncDataStore {

  private final RestApi restApi;

  public RtcSyncDataSource(RestApi restApi) {
    this.restApi = restApi;
  }

  @Override
  public Single<RtcSyncPrivate> getRtcSync(RtcSyncJsonRequest parameters) {

    return restApi.getRtcSync(parameters);
  }
}
