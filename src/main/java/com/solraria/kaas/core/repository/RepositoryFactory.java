package com.solraria.kaas.core.repository;

import android.content.Context;

import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.internal.di.RepositoryComponentHolder;
import com.solraria.kaas.core.repository.net.RestApi;

import java.util.concurrent.TimeUnit;

/**
 * Entry point of the repository layer: {@link #init(Config)} builds the repository component,
 * then the getters hand out its repositories and REST client.
 */
public enum RepositoryFactory {
    INSTANCE;

    ClientDeviceRepository clientDeviceRepository;
    EcuCommandRepository ecuCommandRepository;
    EcuMessageRepository ecuMessageRepository;
    RtcSyncRepository rtcSyncRepository;
    VirtualKeyRepository virtualKeyRepository;
    RestApi restApi;

    /**
     * Builds a new component from the config each time it runs and takes its objects.
     */
    public void init(Config config) {
        RepositoryComponentHolder.initialize(config.context, config.httpLogLevel, config.retryNumber,
                config.retryOn, config.callTimeoutMillis, config.certificatePinner);
        RepositoryComponentHolder.getComponent().inject(this);
    }

    public ClientDeviceRepository getClientDeviceRepository() {
        return clientDeviceRepository;
    }

    public EcuCommandRepository getEcuCommandRepository() {
        return ecuCommandRepository;
    }

    public EcuMessageRepository getEcuMessageRepository() {
        return ecuMessageRepository;
    }

    public RtcSyncRepository getRtcSyncRepository() {
        return rtcSyncRepository;
    }

    public VirtualKeyRepository getVirtualKeyRepository() {
        return virtualKeyRepository;
    }

    public RestApi getRestApi() {
        return restApi;
    }

    /**
     * Settings of the repository layer. By default nothing is logged, a call may take 30 s, and a
     * call that fails for lack of network is tried 3 more times.
     */
    public static final class Config {
        private final Context context;
        private HttpLogLevel httpLogLevel = HttpLogLevel.NONE;
        private long callTimeoutMillis = TimeUnit.SECONDS.toMillis(30);
        private int retryNumber = 3;
        private Throwable[] retryOn = {new NetworkConnectionException(null)};
        private CertificatePinner certificatePinner = new CertificatePinner.Builder().build();

        public Config(Context context) {
            this.context = context;
        }

        public Config setHttpLoggingLevel(HttpLogLevel httpLogLevel) {
            this.httpLogLevel = httpLogLevel;
            return this;
        }

        public Config setCallTimeout(long callTimeout, TimeUnit unit) {
            this.callTimeoutMillis = unit.toMillis(callTimeout);
            return this;
        }

        public Config addCertificatePinner(CertificatePinner certificatePinner) {
            this.certificatePinner = certificatePinner;
            return this;
        }
    }
}
