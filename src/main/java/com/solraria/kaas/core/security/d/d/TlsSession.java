/*
 * Contract for a TLS session over a TlsCommunication channel: open, handshake, identify, read
 * received data, query state, close, and set the handshake timeout and retry policy. state returns
 * the core package's TlsSession type, not this interface.
 */
package com.solraria.kaas.core.security.d.d;

import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.core.TlsCode;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public interface TlsSession {

    void open(TlsCommunication channel);

    Single<TlsCode> handshake(byte[] productParameters, byte[] controlArtifacts, TlsCommunication channel);

    Single<TlsCode> identify(byte[] massProductionIdentifier);

    Flowable<byte[]> receivedData();

    void close();

    Single<com.solraria.kaas.core.security.core.TlsSession> state();

    void setHandshakeTimeout(int timeout, TimeUnit timeUnit);

    void setRetryPolicy(int maxRetries, int initialDelay, TimeUnit timeUnit);

}
