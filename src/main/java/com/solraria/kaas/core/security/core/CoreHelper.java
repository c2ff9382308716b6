package com.solraria.kaas.core.security.core;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * The security core under the names the services call: key pair generation, signatures, the TLS
 * session and the DESFire authentication, over {@link JniSecurityCoreRx}.
 */
public final class CoreHelper {

    private final JniSecurityCoreRx core = new JniSecurityCoreRx();

    public CoreHelper() {
    }

    /**
     * A new EC key pair: PKCS#8 private key and PEM public key.
     */
    public Single<EccKeypair> getKeypair() {
        return core.getKeyPair();
    }

    public Single<byte[]> sign(byte[] privateKey, byte[] data) {
        return core.sign(privateKey, data);
    }

    /**
     * 0 when signature is valid for data under publicKey, -1 when it is not, -2 for a bad key.
     */
    public Single<StatusCode> verify(byte[] publicKey, byte[] data, byte[] signature) {
        return core.verify(publicKey, data, signature);
    }

    public Flowable<TlsSession> tlsStateChanges() {
        return core.getTlsStateFlowable();
    }

    public Single<TlsSession> currentTlsState() {
        return tlsState();
    }

    public Single<TlsSession> tlsState() {
        return core.getTlsState();
    }

    public Flowable<DesfireResult> desfireStateChanges() {
        return desfireAuthStateChanges();
    }

    public Flowable<DesfireResult> desfireAuthStateChanges() {
        return core.getDesfireStateFlowable();
    }

    public Single<Boolean> closeTlsSession() {
        return core.closeTls();
    }

    /**
     * 0 when the session is open, -1 on error, -2 for a bad key, -3 on a TLS alert.
     */
    public Single<TlsCode> startTlsHandshake(byte[] privateKey, byte[] peerPublicKey) {
        return core.startTlsHandshake(privateKey, peerPublicKey);
    }

    /**
     * Encrypts data as application data and hands the record to {@link #tlsDataToSend()}.
     */
    public Single<TlsCode> identify(byte[] data) {
        return core.writeTlsData(data);
    }

    /**
     * Decrypted application data from the peer.
     */
    public Flowable<byte[]> tlsReceivedData() {
        return core.getTlsReceivedDataFlowable();
    }

    /**
     * Records to send to the peer.
     */
    public Flowable<byte[]> tlsDataToSend() {
        return core.getTlsFlowable();
    }

    /**
     * Feeds bytes received from the peer to the TLS session.
     */
    public Single<StatusCode> processTlsData(byte[] data) {
        return core.processTlsData(data);
    }

    public Flowable<byte[]> desfireDataToSend() {
        return core.getDesfireFlowable();
    }

    public Single<DesfireResult> authenticateDesfire(byte[] peerPublicKey, byte[] privateKey, byte[] slotId) {
        return core.startDesfireAuthentication(peerPublicKey, privateKey, slotId);
    }

    public Single<Boolean> closeDesfireSession() {
        return core.closeDesfire();
    }

    public Single<StatusCode> processDesfireData(byte[] data) {
        return core.processDesfireData(data);
    }
}
