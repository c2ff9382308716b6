package com.solraria.kaas.core.security;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.core.DesfireResult;
import com.solraria.kaas.core.security.core.TlsSession;
import com.solraria.kaas.core.security.storage.vault.KeyVault;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Main interface of the security module: device key pairs, signatures, and the TLS and DESFire
 * sessions with the vehicle. Obtained from {@link SecurityFactory}.
 */
public interface SecurityController {

    enum InitResult {SUCCESSFUL, ERROR_NOT_HARDWARE_BACKED}

    enum OperationResult {
        SUCCESSFUL, ERROR_UNKNOWN, TLS_SESSION_CLOSED;

        public final boolean isSuccessful() {
            return this == SUCCESSFUL;
        }
    }

    enum SessionResult {SUCCESSFUL, INVALID_KEY, TLS_ALERT, ERROR_UNKNOWN}

    Single<InitResult> initProvider(boolean toProvision);

    Single<byte[]> signData(boolean isClientDevice, byte[] data);

    /**
     * Checks signature over data with publicKey (DER SubjectPublicKeyInfo).
     */
    Single<Boolean> verifyData(byte[] publicKey, byte[] data, byte[] signature);

    Flowable<TlsSession> tlsStateChanged();

    Flowable<DesfireResult> desfireAuthenticationStateChanged();

    Single<TlsSession> getTlsState();

    Single<OperationResult> tlsWriteData(byte[] data);

    Flowable<UnencryptedData> tlsDataReceived();

    Flowable<UnencryptedData> desfireDataReceived(VirtualKeyPrivate virtualKey);

    void reset();

    Single<SessionResult> openSession(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKey, boolean clientFlag);

    void updateTlsCommunication(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKey);

    Single<DesfireResult> startDesfireAuthentication(DesfireCommunication desfireCommunication, VirtualKeyPrivate virtualKey, byte[] slotId);

    void setKeyStoreDurationDelayForTest(int delay);

    void resetDesfireAuthentication();

    void closeSession();

    /**
     * The Base64 body of the device public key's PEM (DER SubjectPublicKeyInfo).
     */
    Single<String> getPublicKey(boolean isClientDevice);

    Single<KeyVault.State> checkVaultState();
}
