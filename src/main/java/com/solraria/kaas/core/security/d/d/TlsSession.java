package com.solraria.kaas.core.security.d.d;

import com.solraria.kaas.core.security.channel.TlsChannel;
import com.solraria.kaas.core.security.core.IdentifyResult;
import com.solraria.kaas.core.security.core.TlsHandshakeResult;
import com.solraria.kaas.core.security.core.TlsState;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/**
 * In TlsSessionManager, open and handshake each rewire to the given channel.
 */
public interface TlsSession {

    void open(TlsChannel channel);

    Single<TlsHandshakeResult> handshake(byte[] productParameters, byte[] controlArtifacts, TlsChannel channel);

    Single<IdentifyResult> identify(byte[] massProductionIdentifier);

    Flowable<byte[]> receivedData();

    void close();

    Single<TlsState> state();

    /**
     * Settings are read at each handshake call and do not affect one already running.
     */
    void setHandshakeTimeout(int timeout, TimeUnit timeUnit);

    void setRetryPolicy(int maxRetries, int initialDelay, TimeUnit timeUnit);

}
