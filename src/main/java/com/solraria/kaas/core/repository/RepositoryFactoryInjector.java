/*
 * Static setters that write the repository component's objects into RepositoryFactory's
 * package-private fields: one per repository and one for RestApi. Sharing the package is what lets
 * it reach those fields. Each call overwrites the field it sets.
 */
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.net.RestApi;

/**
 * Writes the repository component's objects into {@link RepositoryFactory}.
 */
public final class RepositoryFactoryInjector {

    /**
     * Only static members; never instantiated.
     */
    private RepositoryFactoryInjector() {
    }

    public static void injectClientDeviceDataRepository(RepositoryFactory factory, ClientDeviceRepository clientDeviceRepository) {
        factory.clientDeviceRepository = clientDeviceRepository;
    }

    public static void injectEcuCommandRepository(RepositoryFactory factory, EcuCommandRepository ecuCommandRepository) {
        factory.ecuCommandRepository = ecuCommandRepository;
    }

    public static void injectEcuMessageRepository(RepositoryFactory factory, EcuMessageRepository ecuMessageRepository) {
        factory.ecuMessageRepository = ecuMessageRepository;
    }

    public static void injectRtcSyncRepository(RepositoryFactory factory, RtcSyncRepository rtcSyncRepository) {
        factory.rtcSyncRepository = rtcSyncRepository;
    }

    public static void injectVirtualKeyRepository(RepositoryFactory factory, VirtualKeyRepository virtualKeyRepository) {
        factory.virtualKeyRepository = virtualKeyRepository;
    }

    public static void injectRestApi(RepositoryFactory factory, RestApi restApi) {
        factory.restApi = restApi;
    }
}
