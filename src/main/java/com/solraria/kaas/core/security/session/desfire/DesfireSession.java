/*
 * Contract for a DESFire session: authenticate a card application with a keyset over a
 * DesfireCommunication link, giving a DesfireResult, and close the session.
 */
package com.solraria.kaas.core.security.session.desfire;

import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.core.DesfireResult;

import io.reactivex.Single;

public interface DesfireSession {

    Single<DesfireResult> authenticate(byte[] cardId,
                                                    byte[] applicationId,
                                                    byte[] keysetId,
                                                    DesfireCommunication communication);

    void close();

}
