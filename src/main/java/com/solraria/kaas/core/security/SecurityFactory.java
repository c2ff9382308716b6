package com.solraria.kaas.core.security;

import android.content.Context;

import com.solraria.kaas.core.security.common.injection.SecurityComponentHolder;
import com.solraria.kaas.core.security.provider.KeyStoreSecurityProvider;

import java.util.concurrent.TimeUnit;

/**
 * Entry point of the security module: builds the component graph for the given context, then the
 * provider that the graph injects.
 */
public enum SecurityFactory {

    INSTANCE;

    /**
     * Each call builds a new component and a new controller.
     */
    public SecurityController getSecurityController(Config config) {
        SecurityComponentHolder.init(config.context, config.authenticationValiditySeconds);
        return new KeyStoreSecurityProvider(config.context,
                config.tlsHandshakeTimeout, config.tlsHandshakeTimeUnit,
                config.tlsHandshakeRetries, config.tlsHandshakeRetryDelay, config.tlsHandshakeRetryDelayUnit,
                config.keyMaterialDelay, config.keyMaterialDelayUnit);
    }

    public static final class Config {

        private final Context context;
        private int tlsHandshakeTimeout = 5;
        private TimeUnit tlsHandshakeTimeUnit = TimeUnit.SECONDS;
        private int tlsHandshakeRetries = 0;
        private int tlsHandshakeRetryDelay = 0;
        private TimeUnit tlsHandshakeRetryDelayUnit = TimeUnit.MILLISECONDS;
        private int keyMaterialDelay = 0;
        private TimeUnit keyMaterialDelayUnit = TimeUnit.SECONDS;
        /**
         * How long after a device unlock the OS-authentication vault key may be used.
         */
        private int authenticationValiditySeconds = 30;

        public Config(Context context) {
            this.context = context;
        }

        public Config setTlsHandshakeTimeout(int timeout, TimeUnit timeUnit) {
            this.tlsHandshakeTimeout = timeout;
            this.tlsHandshakeTimeUnit = timeUnit;
            return this;
        }
    }
}
