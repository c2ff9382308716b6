package com.solraria.kaas.core.security.session.desfire;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;

import io.reactivex.Single;

public interface DesfireSession {

    /**
     * In DesfireSessionManager each call rewires to the given communication, dropping the previous
     * one; close drops it too.
     */
    Single<DesfireAuthenticationState> authenticate(byte[] cardId,
                                                    byte[] applicationId,
                                                    byte[] keysetId,
                                                    DesfireCommunication communication);

    void close();

}
