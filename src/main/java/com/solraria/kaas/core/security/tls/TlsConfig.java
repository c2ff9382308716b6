package com.solraria.kaas.core.security.tls;

import com.solraria.kaas.core.security.TlsCommunication;

/**
 * What a TLS session is opened over: the transport, the client flag and the key slot.
 */
public final class TlsConfig {

    private final TlsCommunication tlsCommunication;
    private final boolean clientFlag;
    private final byte slotId;

    public TlsConfig(TlsCommunication tlsCommunication, boolean clientFlag, byte slotId) {
        this.tlsCommunication = tlsCommunication;
        this.clientFlag = clientFlag;
        this.slotId = slotId;
    }

    public final TlsCommunication getTlsCommunication() {
        return tlsCommunication;
    }
}
