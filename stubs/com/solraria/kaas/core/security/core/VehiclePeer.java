package com.solraria.kaas.core.security.core;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vehicle side of the native security library's secure channel: the counterpart
 * of {@link JniSecurityCore} (see there for the messages), used by the BLE vehicle stand-in. It
 * holds the vehicle's private key, answers the client's handshake only for client keys
 * {@code clientKeyAllowed} accepts (DER SubjectPublicKeyInfo; others get an ACCESS_DENIED alert),
 * hands decrypted commands to {@code onAppData} and returns its replies encrypted. It also answers
 * DESFire authentication; the 4-byte serial the client writes first is not checked.
 */
public final class VehiclePeer {

    private final PrivateKey vehiclePrivate;
    private final Predicate<byte[]> clientKeyAllowed;
    private final Function<byte[], byte[]> onAppData;

    private final ChannelCrypto.RecordReader reader = new ChannelCrypto.RecordReader();
    private byte[] transcript;
    private PublicKey clientKey;
    private ChannelCrypto.RecordKeys pendingKeys;
    private ChannelCrypto.RecordKeys keys;

    private SecretKeySpec desfireKey;
    private byte[] randomB;

    public VehiclePeer(PrivateKey vehiclePrivate, Predicate<byte[]> clientKeyAllowed,
                       Function<byte[], byte[]> onAppData) {
        this.vehiclePrivate = vehiclePrivate;
        this.clientKeyAllowed = clientKeyAllowed;
        this.onAppData = onAppData;
    }

    /** Takes bytes from the client's secure channel; returns the records to send back, in order. */
    public synchronized List<byte[]> onTlsData(byte[] fromClient) {
        List<byte[]> out = new ArrayList<>();
        for (byte[] record : reader.add(fromClient)) {
            onRecord(record, out);
        }
        return out;
    }

    /** Takes a DESFire frame from the client; returns the frames to send back. */
    public synchronized List<byte[]> onDesfireData(byte[] fromClient) {
        List<byte[]> out = new ArrayList<>();
        try {
            if (fromClient.length == 4) {
                return out;
            } else if (fromClient.length > 2 && fromClient[0] == (byte) 0xAA
                    && fromClient.length == 2 + (fromClient[1] & 0xFF) + ChannelCrypto.SPKI_LENGTH) {
                int slotEnd = 2 + (fromClient[1] & 0xFF);
                byte[] spki = Arrays.copyOfRange(fromClient, slotEnd, fromClient.length);
                if (!clientKeyAllowed.test(spki)) {
                    out.add(new byte[] {(byte) 0xAE});
                    return out;
                }
                desfireKey = ChannelCrypto.derive(ChannelCrypto.ecdh(vehiclePrivate, ChannelCrypto.publicKey(spki)),
                        "desfire", Arrays.copyOfRange(fromClient, 2, slotEnd));
                randomB = ChannelCrypto.random(16);
                out.add(ChannelCrypto.concat(new byte[] {(byte) 0xAF},
                        ChannelCrypto.cbc(Cipher.ENCRYPT_MODE, desfireKey, randomB)));
            } else if (fromClient.length == 33 && fromClient[0] == (byte) 0xAF && randomB != null) {
                byte[] plain = ChannelCrypto.cbc(Cipher.DECRYPT_MODE, desfireKey, Arrays.copyOfRange(fromClient, 1, 33));
                byte[] randomA = Arrays.copyOf(plain, 16);
                if (!Arrays.equals(Arrays.copyOfRange(plain, 16, 32), ChannelCrypto.rotateLeft(randomB))) {
                    randomB = null;
                    out.add(new byte[] {(byte) 0xAE});
                    return out;
                }
                randomB = null;
                out.add(ChannelCrypto.concat(new byte[] {0x00},
                        ChannelCrypto.cbc(Cipher.ENCRYPT_MODE, desfireKey, ChannelCrypto.rotateLeft(randomA))));
            } else {
                out.add(new byte[] {(byte) 0xAE});
            }
        } catch (GeneralSecurityException e) {
            randomB = null;
            out.add(new byte[] {(byte) 0xAE});
        }
        return out;
    }

    /** Ends the sessions, e.g. when the link drops. */
    public synchronized void close() {
        reset();
        desfireKey = null;
        randomB = null;
    }

    private void onRecord(byte[] record, List<byte[]> out) {
        int type = record[0] & 0xFF;
        byte[] body = Arrays.copyOfRange(record, 3, record.length);
        try {
            if (type == ChannelCrypto.HANDSHAKE && body.length == 1 + ChannelCrypto.RANDOM_LENGTH
                    + ChannelCrypto.POINT_LENGTH + ChannelCrypto.SPKI_LENGTH && body[0] == ChannelCrypto.CLIENT_HELLO) {
                clientHello(body, out);
            } else if (type == ChannelCrypto.HANDSHAKE && body.length > 1 && body[0] == ChannelCrypto.CLIENT_FINISHED
                    && transcript != null) {
                if (ChannelCrypto.verify(clientKey, transcript, Arrays.copyOfRange(body, 1, body.length))) {
                    keys = pendingKeys;
                    transcript = null;
                    pendingKeys = null;
                } else {
                    fail(TlsSession.AlertDescription.DECRYPT_ERROR, out);
                }
            } else if (type == ChannelCrypto.APPLICATION_DATA && keys != null) {
                byte[] command = keys.open(record);
                out.add(keys.seal(onAppData.apply(command)));
            } else if (type == ChannelCrypto.ALERT) {
                reset();
            } else {
                fail(TlsSession.AlertDescription.UNEXPECTED_MESSAGE, out);
            }
        } catch (GeneralSecurityException e) {
            fail(TlsSession.AlertDescription.BAD_RECORD_MAC, out);
        }
    }

    private void clientHello(byte[] body, List<byte[]> out) throws GeneralSecurityException {
        reset();
        int pointAt = 1 + ChannelCrypto.RANDOM_LENGTH;
        int spkiAt = pointAt + ChannelCrypto.POINT_LENGTH;
        byte[] spki = Arrays.copyOfRange(body, spkiAt, body.length);
        if (!clientKeyAllowed.test(spki)) {
            fail(TlsSession.AlertDescription.ACCESS_DENIED, out);
            return;
        }
        clientKey = ChannelCrypto.publicKey(spki);
        KeyPair ephemeral = ChannelCrypto.newKeyPair();
        byte[] random = ChannelCrypto.random(ChannelCrypto.RANDOM_LENGTH);
        byte[] hello = ChannelCrypto.concat(new byte[] {ChannelCrypto.SERVER_HELLO}, random,
                ChannelCrypto.point(ephemeral.getPublic()));
        hello = ChannelCrypto.concat(hello, ChannelCrypto.sign(vehiclePrivate, ChannelCrypto.concat(body, hello)));
        pendingKeys = ChannelCrypto.RecordKeys.of(ChannelCrypto.ecdh(ephemeral.getPrivate(),
                ChannelCrypto.publicKey(Arrays.copyOfRange(body, pointAt, spkiAt))),
                Arrays.copyOfRange(body, 1, pointAt), random, false);
        transcript = ChannelCrypto.concat(body, hello);
        out.add(ChannelCrypto.record(ChannelCrypto.HANDSHAKE, hello));
    }

    private void fail(TlsSession.AlertDescription description, List<byte[]> out) {
        reset();
        out.add(ChannelCrypto.alert(TlsSession.AlertLevel.FATAL, description));
    }

    private void reset() {
        reader.clear();
        transcript = null;
        clientKey = null;
        pendingKeys = null;
        keys = null;
    }
}
