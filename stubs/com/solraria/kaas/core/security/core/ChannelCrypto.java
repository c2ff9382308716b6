package com.solraria.kaas.core.security.core;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the native security library ({@link JniSecurityCore}, {@link VehiclePeer}):
 * the plain-JCA pieces both ends of the stand-in secure channel share. P-256 keys, ECDSA, ECDH,
 * HMAC-SHA256 key derivation, AES-GCM records framed as {@code type(1) | length(2) | body}.
 */
final class ChannelCrypto {

    static final int HANDSHAKE = 22;
    static final int ALERT = 21;
    static final int APPLICATION_DATA = 23;

    static final int CLIENT_HELLO = 1;
    static final int SERVER_HELLO = 2;
    static final int CLIENT_FINISHED = 3;

    static final int RANDOM_LENGTH = 32;
    static final int POINT_LENGTH = 65;
    static final int SPKI_LENGTH = 91;

    /** DER prefix of a P-256 SubjectPublicKeyInfo, followed by the 65-byte uncompressed point. */
    private static final byte[] SPKI_PREFIX = hex("3059301306072a8648ce3d020106082a8648ce3d030107034200");
    /** DER prefix of a P-256 PKCS#8 key holding the private scalar, then the public point. */
    private static final byte[] PKCS8_PREFIX = hex("308187020100301306072a8648ce3d020106082a8648ce3d030107046d306b0201010420");
    private static final byte[] PKCS8_POINT_TAG = hex("a144034200");

    static final SecureRandom RANDOM = new SecureRandom();

    private ChannelCrypto() {
    }

    static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
        return generator.generateKeyPair();
    }

    static byte[] point(PublicKey publicKey) {
        ECPublicKey key = (ECPublicKey) publicKey;
        return concat(new byte[] {4}, unsigned(key.getW().getAffineX(), 32), unsigned(key.getW().getAffineY(), 32));
    }

    static byte[] spki(byte[] point) {
        return concat(SPKI_PREFIX, point);
    }

    static byte[] pkcs8(PrivateKey privateKey, byte[] point) {
        return concat(PKCS8_PREFIX, unsigned(((ECPrivateKey) privateKey).getS(), 32), PKCS8_POINT_TAG, point);
    }

    static String pem(byte[] spki) {
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(spki);
        return "-----BEGIN PUBLIC KEY-----\n" + body + "\n-----END PUBLIC KEY-----\n\0";
    }

    /** The public point carried in a PKCS#8 key made by {@link #pkcs8}. */
    static byte[] pointOf(byte[] pkcs8) throws GeneralSecurityException {
        int at = pkcs8.length - POINT_LENGTH;
        if (at < PKCS8_POINT_TAG.length || pkcs8[at] != 4
                || !Arrays.equals(Arrays.copyOfRange(pkcs8, at - PKCS8_POINT_TAG.length, at), PKCS8_POINT_TAG)) {
            throw new GeneralSecurityException("private key carries no public key");
        }
        return Arrays.copyOfRange(pkcs8, at, pkcs8.length);
    }

    static PrivateKey privateKey(byte[] pkcs8) throws GeneralSecurityException {
        if (pkcs8 == null) {
            throw new GeneralSecurityException("no private key");
        }
        return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /** A public key given as DER SubjectPublicKeyInfo, as an uncompressed point, or as PEM. */
    static PublicKey publicKey(byte[] key) throws GeneralSecurityException {
        if (key == null) {
            throw new GeneralSecurityException("no public key");
        }
        String text = new String(key, StandardCharsets.US_ASCII);
        if (text.startsWith("-----BEGIN PUBLIC KEY-----")) {
            key = Base64.getMimeDecoder().decode(text.replace("\0", "")
                    .replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", ""));
        } else if (key.length == POINT_LENGTH && key[0] == 4) {
            key = spki(key);
        }
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(key));
        } catch (RuntimeException e) {
            throw new GeneralSecurityException(e);
        }
    }

    static byte[] sign(PrivateKey key, byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    static boolean verify(PublicKey key, byte[] data, byte[] sig) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initVerify(key);
        signature.update(data);
        try {
            return signature.verify(sig);
        } catch (java.security.SignatureException | RuntimeException e) {
            return false;
        }
    }

    static byte[] ecdh(PrivateKey own, PublicKey peer) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(peer, true);
        return agreement.generateSecret();
    }

    /** First 16 bytes of HMAC-SHA256(secret, label | parts): an AES-128 key. */
    static SecretKeySpec derive(byte[] secret, String label, byte[]... parts) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        mac.update(label.getBytes(StandardCharsets.US_ASCII));
        for (byte[] part : parts) {
            mac.update(part);
        }
        return new SecretKeySpec(Arrays.copyOf(mac.doFinal(), 16), "AES");
    }

    /** AES-CBC with a zero IV over whole blocks, as DESFire authentication frames use. */
    static byte[] cbc(int mode, SecretKeySpec key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, key, new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    static byte[] rotateLeft(byte[] data) {
        byte[] out = new byte[data.length];
        System.arraycopy(data, 1, out, 0, data.length - 1);
        out[data.length - 1] = data[0];
        return out;
    }

    static byte[] record(int type, byte[] body) {
        return concat(new byte[] {(byte) type, (byte) (body.length >> 8), (byte) body.length}, body);
    }

    static byte[] alert(TlsSession.AlertLevel level, TlsSession.AlertDescription description) {
        return record(ALERT, new byte[] {(byte) level.getCode(), (byte) description.getCode()});
    }

    private static byte[] unsigned(BigInteger value, int length) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[length];
        int copy = Math.min(bytes.length, length);
        System.arraycopy(bytes, bytes.length - copy, out, length - copy, copy);
        return out;
    }

    /** Gathers inbound bytes and hands out whole records (transports may split them). */
    static final class RecordReader {
        private byte[] pending = new byte[0];

        List<byte[]> add(byte[] data) {
            pending = concat(pending, data);
            List<byte[]> records = new ArrayList<>();
            while (pending.length >= 3) {
                int length = ((pending[1] & 0xFF) << 8) | (pending[2] & 0xFF);
                if (pending.length < 3 + length) {
                    break;
                }
                records.add(Arrays.copyOf(pending, 3 + length));
                pending = Arrays.copyOfRange(pending, 3 + length, pending.length);
            }
            return records;
        }

        void clear() {
            pending = new byte[0];
        }
    }

    /** Application data protection of one session: AES-128-GCM per direction, nonce = sequence. */
    static final class RecordKeys {
        private final SecretKeySpec sendKey;
        private final SecretKeySpec receiveKey;
        private long sendSequence;
        private long receiveSequence;

        RecordKeys(SecretKeySpec sendKey, SecretKeySpec receiveKey) {
            this.sendKey = sendKey;
            this.receiveKey = receiveKey;
        }

        static RecordKeys of(byte[] secret, byte[] clientRandom, byte[] serverRandom, boolean client)
                throws GeneralSecurityException {
            SecretKeySpec clientToServer = derive(secret, "client to vehicle", clientRandom, serverRandom);
            SecretKeySpec serverToClient = derive(secret, "vehicle to client", clientRandom, serverRandom);
            return client ? new RecordKeys(clientToServer, serverToClient) : new RecordKeys(serverToClient, clientToServer);
        }

        byte[] seal(byte[] data) throws GeneralSecurityException {
            return record(APPLICATION_DATA, gcm(Cipher.ENCRYPT_MODE, sendKey, sendSequence++, data));
        }

        byte[] open(byte[] record) throws GeneralSecurityException {
            return gcm(Cipher.DECRYPT_MODE, receiveKey, receiveSequence++, Arrays.copyOfRange(record, 3, record.length));
        }

        private static byte[] gcm(int mode, SecretKeySpec key, long sequence, byte[] data) throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, key, new GCMParameterSpec(128, ByteBuffer.allocate(12).putLong(4, sequence).array()));
            cipher.updateAAD(new byte[] {(byte) APPLICATION_DATA});
            return cipher.doFinal(data);
        }
    }
}
