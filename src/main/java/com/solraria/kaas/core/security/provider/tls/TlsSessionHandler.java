/*
 * Adds default methods that map the provider's calls onto the inherited TLS session methods: open
 * and updateConfig take the transport out of a TlsConfig, and the other defaults forward their
 * arguments unchanged. Only the transport is read from the config, so its client flag and slot id
 * are not passed on by these methods.
 */
package com.solraria.kaas.core.security.provider.tls;

import com.solraria.kaas.core.security.core.TlsCode;
import com.solraria.kaas.core.security.core.TlsSession;
import com.solraria.kaas.core.security.tls.TlsConfig;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/**
 * The TLS session service under the names the provider calls.
 */
public interface TlsSessionHandler extends com.solraria.kaas.core.security.d.d.TlsSession {

    default Single<TlsCode> open(byte[] privateKey, byte[] peerPublicKey, TlsConfig config) {
        return handshake(privateKey, peerPublicKey, config.getTlsCommunication());
    }

    default void updateConfig(TlsConfig config) {
        open(config.getTlsCommunication());
    }

    default Single<TlsCode> sendData(byte[] data) {
        return identify(data);
    }

    default Flowable<byte[]> receive() {
        return receivedData();
    }

    default Single<TlsSession> currentSessionState() {
        return state();
    }

    default void setTimeout(int timeout, TimeUnit timeUnit) {
        setHandshakeTimeout(timeout, timeUnit);
    }
}
