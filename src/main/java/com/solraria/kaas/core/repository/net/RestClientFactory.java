/*
 * Dagger factory that holds one Provider for each value needed to build the REST client. On get()
 * it asks every provider once, in the client constructor's order, and builds a fresh RestApiImpl.
 * The factory keeps no client, so each get() call gives a new one with whatever the providers
 * return at that moment.
 */
package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

/**
 * Dagger factory of {@link RestApiImpl}; arguments in its constructor's order.
 */
public final class RestClientFactory implements Factory<RestApiImpl> {
    /**
     * Providers are stored instead of values, so nothing is requested from them until get() runs.
     */
    private final Provider<VirtualKeyMapper> virtualKeyMapperProvider;
    private final Provider<EcuMessageMapper> ecuMessageMapperProvider;
    private final Provider<RtcSyncMapper> rtcSyncMapperProvider;
    private final Provider<Long> timeoutProvider;
    private final Provider<Integer> retryNumberProvider;
    private final Provider<List<Throwable>> throwablesProvider;
    private final Provider<HttpLogLevel> logLevelProvider;
    private final Provider<CertificatePinner> certificatePinnerProvider;

    /**
     * Private, so instances come only from create(), which takes the same eight providers in the
     * same order.
     */
    private RestClientFactory(Provider<VirtualKeyMapper> virtualKeyMapperProvider,
                              Provider<EcuMessageMapper> ecuMessageMapperProvider,
                              Provider<RtcSyncMapper> rtcSyncMapperProvider,
                              Provider<Long> timeoutProvider,
                              Provider<Integer> retryNumberProvider,
                              Provider<List<Throwable>> throwablesProvider,
                              Provider<HttpLogLevel> logLevelProvider,
                              Provider<CertificatePinner> certificatePinnerProvider) {
        this.virtualKeyMapperProvider = virtualKeyMapperProvider;
        this.ecuMessageMapperProvider = ecuMessageMapperProvider;
        this.rtcSyncMapperProvider = rtcSyncMapperProvider;
        this.timeoutProvider = timeoutProvider;
        this.retryNumberProvider = retryNumberProvider;
        this.throwablesProvider = throwablesProvider;
        this.logLevelProvider = logLevelProvider;
        this.certificatePinnerProvider = certificatePinnerProvider;
    }

    /**
     * Builds a new factory on every call. Unlike the mapper factories there is no shared instance,
     * since each factory holds its own providers.
     */
    public static RestClientFactory create(Provider<VirtualKeyMapper> virtualKeyMapperProvider,
                                           Provider<EcuMessageMapper> ecuMessageMapperProvider,
                                           Provider<RtcSyncMapper> rtcSyncMapperProvider,
                                           Provider<Long> timeoutProvider,
                                           Provider<Integer> retryNumberProvider,
                                           Provider<List<Throwable>> throwablesProvider,
                                           Provider<HttpLogLevel> logLevelProvider,
                                           Provider<CertificatePinner> certificatePinnerProvider) {
        return new RestClientFactory(virtualKeyMapperProvider, ecuMessageMapperProvider, rtcSyncMapperProvider,
                timeoutProvider, retryNumberProvider, throwablesProvider, logLevelProvider, certificatePinnerProvider);
    }

    @Override
    public RestApiImpl get() {
        // Every provider is called on each get(), so a provider that creates new objects yields
        // new mappers and settings for each client. A null from any provider is passed on without
        // a check.
        return new RestApiImpl(virtualKeyMapperProvider.get(), ecuMessageMapperProvider.get(), rtcSyncMapperProvider.get(),
                timeoutProvider.get(), retryNumberProvider.get(), throwablesProvider.get(), logLevelProvider.get(),
                certificatePinnerProvider.get());
    }
}
