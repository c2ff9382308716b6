package com.solraria.kaas.core.security.core;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the JNI class over the SDK's native security library, in plain Java (JCA), with
 * the members {@link JniSecurityCoreRx} calls. Keys are EC P-256 (private: PKCS#8 DER, public:
 * NUL-terminated PEM); signatures are SHA256withECDSA. Its TLS and DESFire sessions are a small
 * stand-in protocol, not TLS: their vehicle-side counterpart is {@link VehiclePeer}.
 * <p>
 * TLS: ClientHello {@code 1 | random | ephemeral point | client SPKI} → ServerHello
 * {@code 2 | random | ephemeral point | vehicle signature of both} (checked with the vehicle key
 * the handshake was given) → ClientFinished {@code 3 | client signature of the transcript}; then
 * AES-GCM application data records under keys from the ephemeral ECDH secret. A vehicle that does
 * not know the client key answers an ACCESS_DENIED alert.
 * DESFire: {@code AA | slot length | slot | client SPKI} → {@code AF | E(Rb)} →
 * {@code AF | E(Ra | Rb<<8)} → {@code 00 | E(Ra<<8)}, with E = AES-CBC under a key from the static
 * ECDH secret and the slot; {@code AE} is the vehicle's refusal.
 * <p>
 * Each listener registration replaces the previous listener of that stream.
 */
public final class JniSecurityCore {

    /** Receives bytes to send to the vehicle (TLS records or DESFire frames). */
    public interface getSharedDeviceId {
        void onData(byte[] data);
    }

    /** Receives decrypted application data. */
    public interface setEncodedCommand {
        void onData(byte[] data);
    }

    /** Receives TLS state changes. */
    public interface setSharedDeviceId {
        void onState(TlsSession state);
    }

    /** Receives DESFire authentication state changes. */
    public interface DesfireStateListener {
        void onState(DesfireResult state);
    }

    /** Receives the end of a TLS handshake: 0 ok, -1 error, -2 invalid key, -3 alert. */
    public interface HandshakeListener {
        void onResult(int code);
    }

    /** Receives the end of a DESFire authentication: state and error codes of {@link DesfireResult}. */
    public interface DesfireAuthListener {
        void onResult(int state, int error);
    }

    private static final TlsSession CLOSED = TlsSession.of(TlsSession.SessionState.CLOSED,
            TlsSession.AlertLevel.NO_LEVEL, TlsSession.AlertDescription.NO_DESCRIPTION);

    private final Object tlsLock = new Object();
    private getSharedDeviceId tlsOut;
    private setEncodedCommand tlsIn;
    private setSharedDeviceId tlsStateListener;
    private TlsSession tlsState = CLOSED;
    private HandshakeListener handshakeListener;
    private final ChannelCrypto.RecordReader reader = new ChannelCrypto.RecordReader();
    private PrivateKey clientKey;
    private PublicKey vehicleKey;
    private KeyPair ephemeral;
    private byte[] clientHello;
    private ChannelCrypto.RecordKeys keys;

    private final Object desfireLock = new Object();
    private getSharedDeviceId desfireOut;
    private DesfireStateListener desfireStateListener;
    private DesfireAuthListener desfireListener;
    private SecretKeySpec desfireKey;
    private byte[] randomA;

    // ---- keys and signatures

    /** Generates an EC P-256 key pair. */
    public EccKeypair setEncodedCommand() {
        try {
            KeyPair pair = ChannelCrypto.newKeyPair();
            byte[] point = ChannelCrypto.point(pair.getPublic());
            return new EccKeypair(ChannelCrypto.pkcs8(pair.getPrivate(), point),
                    ChannelCrypto.pem(ChannelCrypto.spki(point)).getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs data with a private key. */
    public byte[] getSharedDeviceId(byte[] privateKey, byte[] data) {
        try {
            return ChannelCrypto.sign(ChannelCrypto.privateKey(privateKey), data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Verifies a signature: 0 valid, -1 invalid, -2 unusable public key. */
    public int setEncodedCommand(byte[] publicKey, byte[] data, byte[] signature) {
        PublicKey key;
        try {
            key = ChannelCrypto.publicKey(publicKey);
        } catch (GeneralSecurityException e) {
            return -2;
        }
        try {
            return data != null && signature != null && ChannelCrypto.verify(key, data, signature) ? 0 : -1;
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }

    // ---- TLS

    public void getEncodedCommand(getSharedDeviceId listener) {
        synchronized (tlsLock) {
            tlsOut = listener;
        }
    }

    public void setSharedDeviceId(setEncodedCommand listener) {
        synchronized (tlsLock) {
            tlsIn = listener;
        }
    }

    public void getEncodedCommand(setSharedDeviceId listener) {
        synchronized (tlsLock) {
            tlsStateListener = listener;
        }
    }

    /** Current TLS state. */
    public TlsSession getSharedDeviceId() {
        synchronized (tlsLock) {
            return tlsState;
        }
    }

    /** Starts a handshake with the vehicle holding peerPublicKey; the listener gets its end. */
    public void getSharedDeviceId(byte[] privateKey, byte[] peerPublicKey, HandshakeListener listener) {
        synchronized (tlsLock) {
            endHandshake(-1);
            keys = null;
            reader.clear();
            byte[] clientSpki;
            try {
                clientKey = ChannelCrypto.privateKey(privateKey);
                clientSpki = ChannelCrypto.spki(ChannelCrypto.pointOf(privateKey));
            } catch (GeneralSecurityException e) {
                setTlsState(CLOSED);
                listener.onResult(-1);
                return;
            }
            try {
                vehicleKey = ChannelCrypto.publicKey(peerPublicKey);
                ephemeral = ChannelCrypto.newKeyPair();
            } catch (GeneralSecurityException e) {
                setTlsState(CLOSED);
                listener.onResult(-2);
                return;
            }
            handshakeListener = listener;
            clientHello = ChannelCrypto.concat(new byte[] {ChannelCrypto.CLIENT_HELLO},
                    ChannelCrypto.random(ChannelCrypto.RANDOM_LENGTH), ChannelCrypto.point(ephemeral.getPublic()), clientSpki);
            setTlsState(TlsSession.of(TlsSession.SessionState.HANDSHAKE_ON_GOING,
                    TlsSession.AlertLevel.NO_LEVEL, TlsSession.AlertDescription.NO_DESCRIPTION));
            sendTls(ChannelCrypto.record(ChannelCrypto.HANDSHAKE, clientHello));
        }
    }

    /** Processes bytes received from the vehicle: 0 processed, -1 refused. */
    public int EcuCommandPrivate(byte[] data) {
        synchronized (tlsLock) {
            int result = 0;
            for (byte[] record : reader.add(data)) {
                if (processRecord(record) != 0) {
                    result = -1;
                }
            }
            return result;
        }
    }

    /** Encrypts application data and sends it: 0 sent, -1 no open session. */
    public int setEncodedCommand(byte[] data) {
        synchronized (tlsLock) {
            if (tlsState.getState() != TlsSession.SessionState.OPEN) {
                return -1;
            }
            try {
                sendTls(keys.seal(data));
                return 0;
            } catch (GeneralSecurityException e) {
                return -1;
            }
        }
    }

    /** Closes the TLS session. */
    public void setSharedDeviceId() {
        synchronized (tlsLock) {
            endHandshake(-1);
            if (tlsState.getState() == TlsSession.SessionState.OPEN) {
                sendTls(ChannelCrypto.alert(TlsSession.AlertLevel.WARNING, TlsSession.AlertDescription.CLOSE_NOTIFY));
            }
            keys = null;
            reader.clear();
            setTlsState(CLOSED);
        }
    }

    private int processRecord(byte[] record) {
        int type = record[0] & 0xFF;
        byte[] body = Arrays.copyOfRange(record, 3, record.length);
        TlsSession.SessionState state = tlsState.getState();
        if (type == ChannelCrypto.ALERT && body.length == 2) {
            keys = null;
            setTlsState(TlsSession.of(TlsSession.SessionState.CLOSED, TlsSession.AlertLevel.fromCode(body[0]),
                    TlsSession.AlertDescription.fromCode(body[1] & 0xFF)));
            endHandshake(-3);
            return 0;
        }
        if (type == ChannelCrypto.HANDSHAKE && state == TlsSession.SessionState.HANDSHAKE_ON_GOING
                && body.length > 1 + ChannelCrypto.RANDOM_LENGTH + ChannelCrypto.POINT_LENGTH
                && body[0] == ChannelCrypto.SERVER_HELLO) {
            return serverHello(body);
        }
        if (type == ChannelCrypto.APPLICATION_DATA && state == TlsSession.SessionState.OPEN) {
            byte[] data;
            try {
                data = keys.open(record);
            } catch (GeneralSecurityException e) {
                fail(TlsSession.AlertDescription.BAD_RECORD_MAC, -1);
                return -1;
            }
            if (tlsIn != null) {
                tlsIn.onData(data);
            }
            return 0;
        }
        if (state != TlsSession.SessionState.CLOSED) {
            fail(TlsSession.AlertDescription.UNEXPECTED_MESSAGE, -1);
        }
        return -1;
    }

    private int serverHello(byte[] body) {
        int pointAt = 1 + ChannelCrypto.RANDOM_LENGTH;
        int signatureAt = pointAt + ChannelCrypto.POINT_LENGTH;
        try {
            byte[] signed = ChannelCrypto.concat(clientHello, Arrays.copyOf(body, signatureAt));
            if (!ChannelCrypto.verify(vehicleKey, signed, Arrays.copyOfRange(body, signatureAt, body.length))) {
                // The vehicle does not hold the key this handshake was given.
                fail(TlsSession.AlertDescription.BAD_CERTIFICATE, -2);
                return -1;
            }
            PublicKey vehicleEphemeral = ChannelCrypto.publicKey(Arrays.copyOfRange(body, pointAt, signatureAt));
            keys = ChannelCrypto.RecordKeys.of(ChannelCrypto.ecdh(ephemeral.getPrivate(), vehicleEphemeral),
                    Arrays.copyOfRange(clientHello, 1, pointAt), Arrays.copyOfRange(body, 1, pointAt), true);
            byte[] finished = ChannelCrypto.concat(new byte[] {ChannelCrypto.CLIENT_FINISHED},
                    ChannelCrypto.sign(clientKey, ChannelCrypto.concat(clientHello, body)));
            sendTls(ChannelCrypto.record(ChannelCrypto.HANDSHAKE, finished));
        } catch (GeneralSecurityException e) {
            fail(TlsSession.AlertDescription.HANDSHAKE_FAILURE, -1);
            return -1;
        }
        setTlsState(TlsSession.of(TlsSession.SessionState.OPEN,
                TlsSession.AlertLevel.NO_LEVEL, TlsSession.AlertDescription.NO_DESCRIPTION));
        endHandshake(0);
        return 0;
    }

    private void fail(TlsSession.AlertDescription description, int handshakeCode) {
        sendTls(ChannelCrypto.alert(TlsSession.AlertLevel.FATAL, description));
        keys = null;
        setTlsState(TlsSession.of(TlsSession.SessionState.CLOSED, TlsSession.AlertLevel.FATAL, description));
        endHandshake(handshakeCode);
    }

    private void endHandshake(int code) {
        HandshakeListener listener = handshakeListener;
        handshakeListener = null;
        if (listener != null) {
            listener.onResult(code);
        }
    }

    private void setTlsState(TlsSession state) {
        if (!state.equals(tlsState)) {
            tlsState = state;
            if (tlsStateListener != null) {
                tlsStateListener.onState(state);
            }
        }
    }

    private void sendTls(byte[] data) {
        if (tlsOut != null) {
            tlsOut.onData(data);
        }
    }

    // ---- DESFire

    public void setSharedDeviceId(getSharedDeviceId listener) {
        synchronized (desfireLock) {
            desfireOut = listener;
        }
    }

    public void getSharedDeviceId(DesfireStateListener listener) {
        synchronized (desfireLock) {
            desfireStateListener = listener;
        }
    }

    /** Starts a DESFire authentication with the vehicle holding peerPublicKey on a slot. */
    public void setSharedDeviceId(byte[] peerPublicKey, byte[] privateKey, byte[] slotId, DesfireAuthListener listener) {
        synchronized (desfireLock) {
            if (desfireListener != null) {
                listener.onResult(DesfireResult.AuthState.AUTHENTICATION_FAILED.getCode(),
                        DesfireResult.DesfireError.AUTHENTICATION_ALREADY_ONGOING.getCode());
                return;
            }
            byte[] slot = slotId == null ? new byte[0] : slotId;
            byte[] clientSpki;
            try {
                clientSpki = ChannelCrypto.spki(ChannelCrypto.pointOf(privateKey));
                desfireKey = ChannelCrypto.derive(ChannelCrypto.ecdh(ChannelCrypto.privateKey(privateKey),
                        ChannelCrypto.publicKey(peerPublicKey)), "desfire", slot);
            } catch (GeneralSecurityException e) {
                listener.onResult(DesfireResult.AuthState.AUTHENTICATION_FAILED.getCode(),
                        DesfireResult.DesfireError.MBEDTLS_ERROR.getCode());
                return;
            }
            desfireListener = listener;
            randomA = null;
            setDesfireState(DesfireResult.AuthState.AUTHENTICATION_ONGOING, DesfireResult.DesfireError.NO_ERROR);
            sendDesfire(ChannelCrypto.concat(new byte[] {(byte) 0xAA, (byte) slot.length}, slot, clientSpki));
        }
    }

    /** Processes a DESFire frame from the vehicle: 0 processed, -1 refused. */
    public int getSharedDeviceId(byte[] frame) {
        synchronized (desfireLock) {
            if (desfireListener == null || frame == null || frame.length == 0) {
                return -1;
            }
            try {
                if (frame[0] == (byte) 0xAF && frame.length == 17 && randomA == null) {
                    byte[] randomB = ChannelCrypto.cbc(Cipher.DECRYPT_MODE, desfireKey, Arrays.copyOfRange(frame, 1, 17));
                    randomA = ChannelCrypto.random(16);
                    sendDesfire(ChannelCrypto.concat(new byte[] {(byte) 0xAF}, ChannelCrypto.cbc(Cipher.ENCRYPT_MODE,
                            desfireKey, ChannelCrypto.concat(randomA, ChannelCrypto.rotateLeft(randomB)))));
                    return 0;
                }
                if (frame[0] == 0x00 && frame.length == 17 && randomA != null) {
                    byte[] rotatedA = ChannelCrypto.cbc(Cipher.DECRYPT_MODE, desfireKey, Arrays.copyOfRange(frame, 1, 17));
                    if (Arrays.equals(rotatedA, ChannelCrypto.rotateLeft(randomA))) {
                        endDesfire(DesfireResult.AuthState.AUTHENTICATION_COMPLETED, DesfireResult.DesfireError.NO_ERROR);
                    } else {
                        endDesfire(DesfireResult.AuthState.AUTHENTICATION_FAILED, DesfireResult.DesfireError.WRONG_RA_RECEIVED);
                    }
                    return 0;
                }
            } catch (GeneralSecurityException e) {
                endDesfire(DesfireResult.AuthState.AUTHENTICATION_FAILED, DesfireResult.DesfireError.MBEDTLS_ERROR);
                return -1;
            }
            if (frame[0] == (byte) 0xAE) {
                endDesfire(DesfireResult.AuthState.AUTHENTICATION_FAILED, DesfireResult.DesfireError.UNKNOWN_ERROR);
                return 0;
            }
            endDesfire(DesfireResult.AuthState.AUTHENTICATION_FAILED,
                    frame.length > 33 ? DesfireResult.DesfireError.DATA_TO_BIG : DesfireResult.DesfireError.INVALID_FUNCTION_CODE);
            return -1;
        }
    }

    /** Closes the DESFire session. */
    public void getEncodedCommand() {
        synchronized (desfireLock) {
            endDesfire(DesfireResult.AuthState.AUTHENTICATION_CLOSED, DesfireResult.DesfireError.NO_ERROR);
        }
    }

    private void endDesfire(DesfireResult.AuthState state, DesfireResult.DesfireError error) {
        DesfireAuthListener listener = desfireListener;
        desfireListener = null;
        desfireKey = null;
        randomA = null;
        setDesfireState(state, error);
        if (listener != null) {
            listener.onResult(state.getCode(), error.getCode());
        }
    }

    private void setDesfireState(DesfireResult.AuthState state, DesfireResult.DesfireError error) {
        if (desfireStateListener != null) {
            desfireStateListener.onState(DesfireResult.of(state, error));
        }
    }

    private void sendDesfire(byte[] frame) {
        if (desfireOut != null) {
            desfireOut.onData(frame);
        }
    }
}
