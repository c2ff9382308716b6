package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.EcuMessagePrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * ECU messages of shared devices.
 */
public interface EcuMessageRepository {

    /**
     * Follows the locally kept messages of one shared device (works offline).
     */
    Flowable<List<EcuMessagePrivate>> getEcuMessages(String sharedDeviceId);

    /**
     * Fetches the messages of these shared devices from the backend and keeps them locally.
     */
    Single<List<EcuMessagePrivate>> getEcuMessages(List<String> sharedDeviceIds);

    /**
     * Empties the local messages.
     */
    void evictAll();
}
