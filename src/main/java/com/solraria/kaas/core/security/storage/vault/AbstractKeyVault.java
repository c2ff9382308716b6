/*
 * Turns a VaultData into one byte array by processing its first and second parts separately with
 * the public key of a keystore pair, then storing the joined result back into the same object.
 * wrap picks the pair alias from the screen-lock flag and wrapKeys does the work, while unwrap
 * hands the stored bytes to the subclass's unwrapKey. All cipher use goes through one lazily
 * created Cipher held in a field, whose class and method names are built at run time by unscramble
 * from SCRAMBLED_A. reset deletes both vault aliases from the Android keystore.
 */
package com.solraria.kaas.core.security.storage.vault;

import com.solraria.kaas.core.security.Utils;
import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Wraps a VaultData by processing each of its two parts separately with the public key of a vault
 * key pair. The result replaces the key's encoded bytes. Subclasses supply the key pairs and the
 * reverse step.
 */
public abstract class AbstractKeyVault implements KeyVault {

    /**
     * Assigned in the static block rather than at its declaration, so it is not a compile-time
     * constant.
     */
    public static final int KEY_OFFSET;

    /**
     * Step table for unscramble. Callers also read single entries as unscramble arguments, so
     * editing any entry changes every name built from it.
     */
    private static byte[] SCRAMBLED_A = {5, -62, -88, 80, 15, 5, 21, 8, 25, -33, 47, 15, 11, -9, 23, -1, 12, 1, 31, -11, 33, -64, 63, 25, 17, 1, 14, 5, -55, 31, 48, 17, 2, 7, 23, 5, -7, 25, 21, -31, 45, 15, -3, 21};
    static {
        KEY_OFFSET = 14;
    }

    private Cipher cipher;


    /**
     * Mutates and returns the caller's object, whose encoded bytes are replaced by the wrapped
     * layout. addScreenLock true selects OS_AUTHENTICATION and false selects NO_AUTHENTICATION,
     * the same mapping KeystoreVault's unwrapKey uses.
     */
    @Override
    public final EncodedKey wrap(EncodedKey key, boolean addScreenLock) {
        if (!(key instanceof VaultData))
            throw new UnsupportedOperationException("Unknown implementation of LocalKey");
        VaultData vaultData = (VaultData) key;
        byte[] encoded = wrapKeys(vaultData, addScreenLock);
        key.setEncoded(encoded);
        return key;
    }

    @Override
    public final EncodedKey unwrap(EncodedKey key, boolean lockScreen) throws CorruptedKeystoreException {
        if (!(key instanceof VaultData))
            throw new UnsupportedOperationException("Unknown implementation of LocalKey");
        // Only the encoded bytes are read. The result is a new VaultData from unwrapKey, not the
        // passed instance.
        return unwrapKey(key.getEncoded(), lockScreen);
    }

    /**
     * If the keystore cannot be opened, the failure is logged and nothing is deleted. A failure on
     * one alias is logged, and the loop still tries the other alias.
     */
    @Override
    public final void reset() {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(LOAD_PARAMETER);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            Plop.e(e, "Could not instantiate %s to reset Vault", "AndroidKeyStore");
            return;
        }
        for (KeyAuthentication vaultKeyPair : Arrays.asList(KeyAuthentication.NO_AUTHENTICATION, KeyAuthentication.OS_AUTHENTICATION)) {
            try {
                if (keyStore.containsAlias(vaultKeyPair.getAlias())) {
                    keyStore.deleteEntry(vaultKeyPair.getAlias());
                }
            } catch (KeyStoreException e) {
                Plop.e("Exception while trying to reset the Keystore when deleting %s", vaultKeyPair.toString());
            }
        }

    }

    /**
     * Returns the cached Cipher when present. Otherwise it looks up a class by a name built by
     * unscramble, calls a one-String static method on it with the RSA/ECB/PKCS1Padding
     * transformation, and caches the result. Later calls hand back this same instance, so
     * KeystoreVault can lock on it.
     */
    final Cipher getCipher() {
        try {
            Cipher current = cipher;
            if (current != null)
                return current;
            try {
                Cipher created;
                try {
                    Object[] methodParams = {"RSA/ECB/PKCS1Padding"};
                    byte b = (byte) (KEY_OFFSET - 1);
                    Class<?> cls = Class.forName(unscramble(b, (byte) (b >>> 1), (byte) (SCRAMBLED_A[17] - 1)));
                    byte b1 = (byte) -SCRAMBLED_A[42];
                    created = (Cipher) cls.getMethod(unscramble(b1, b1, SCRAMBLED_A[7]), String.class)
                            .invoke(null, methodParams);
                } catch (Throwable e) {
                    // A reflective call carries the target's exception as its cause, so the cause
                    // is rethrown to let NoSuchAlgorithmException or NoSuchPaddingException reach
                    // the catch below. A lookup failure with no cause is rethrown as it is.
                    Throwable ex = e.getCause();
                    if (ex != null)
                        throw ex;
                    throw e;
                }
                cipher = created;
                return created;
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                Plop.e(e);
                throw new com.solraria.kaas.core.security.exception.SecurityException("Could not instantiate cipher");
            }
        } catch (Throwable e) {
            // Any throwable, checked ones included, leaves unwrapped even though the method
            // declares none.
            throw sneakyThrow(e);
        }
    }

    abstract KeyPair getKeyPair(KeyAuthentication keyProperties);

    abstract VaultData unwrapKey(byte[] key, boolean lockScreen) throws CorruptedKeystoreException;

    /**
     * Read the stored KeyPair, or null when none is stored
     */
    abstract KeyPair loadKeyPair(KeyAuthentication keyProperties);

    /**
     * Needs an existing pair: loadKeyPair gives null for a missing alias, and this method then
     * fails with SecurityException instead of creating one. The cipher is first configured through
     * a reflected (int, Key) method, and then each part goes through a reflected byte[] method.
     * getCipher is called again before each step but returns the cached instance.
     */
    private byte[] wrapKeys(VaultData vaultData, boolean addScreenLock) {
        try {
            Class<?> byteArrayClass = byte[].class;

            KeyAuthentication keyAuthentication = addScreenLock ? KeyAuthentication.OS_AUTHENTICATION : KeyAuthentication.NO_AUTHENTICATION;

            try {
                KeyPair keyPair = loadKeyPair(keyAuthentication);
                if (keyPair == null)
                    throw new com.solraria.kaas.core.security.exception.SecurityException("Could not use Vault Key");

                Cipher wrapCipher = getCipher();
                PublicKey publicKey = keyPair.getPublic();
                try {
                    Object[] methodParams = new Object[2];
                    methodParams[1] = publicKey;
                    // The slots are filled out of order, but invoke reads them by position. Index
                    // 0 is the int argument 1, and index 1 is the public key.
                    methodParams[0] = 1;
                    byte b = (byte) (KEY_OFFSET - 1);
                    Class.forName(unscramble(b, (byte) (b >>> 1), (byte) (SCRAMBLED_A[17] - 1)))
                            .getMethod(unscramble((byte) (SCRAMBLED_A[17] - 1), SCRAMBLED_A[0], SCRAMBLED_A[4]),
                                    int.class, Key.class)
                            .invoke(wrapCipher, methodParams);
                } catch (Throwable e) {
                    Throwable ex = e.getCause();
                    if (ex != null)
                        throw ex;
                    throw e;
                }

                wrapCipher = getCipher();
                byte[] firstPart = vaultData.getFirstPart();
                byte[] encoded1;
                try {
                    Object[] methodParams = {firstPart};
                    byte b = (byte) (KEY_OFFSET - 1);
                    encoded1 = (byte[]) Class.forName(unscramble(b, (byte) (b >>> 1), (byte) (SCRAMBLED_A[17] - 1)))
                            .getMethod(unscramble((byte) (SCRAMBLED_A[20] + 1), (byte) (SCRAMBLED_A[17] - 1),
                                    SCRAMBLED_A[16]), byteArrayClass)
                            .invoke(wrapCipher, methodParams);
                } catch (Throwable e) {
                    Throwable ex = e.getCause();
                    if (ex != null)
                        throw ex;
                    throw e;
                }

                wrapCipher = getCipher();
                byte[] secondPart = vaultData.getSecondPart();
                byte[] encoded2;
                try {
                    Object[] methodParams = {secondPart};
                    byte b = (byte) (KEY_OFFSET - 1);
                    encoded2 = (byte[]) Class.forName(unscramble(b, (byte) (b >>> 1), (byte) (SCRAMBLED_A[17] - 1)))
                            .getMethod(unscramble((byte) (SCRAMBLED_A[20] + 1), (byte) (SCRAMBLED_A[17] - 1),
                                    SCRAMBLED_A[16]), byteArrayClass)
                            .invoke(wrapCipher, methodParams);
                } catch (Throwable e) {
                    Throwable ex = e.getCause();
                    if (ex != null)
                        throw ex;
                    throw e;
                }

                // Layout: two 2-byte lengths, then both encrypted parts
                byte[] eKeys = new byte[encoded1.length + 4 + encoded2.length];
                // Worked example: encrypted parts of 256 and 200 bytes give a 460-byte array. The
                // first part starts at offset 4 and the second at offset 260.
                byte[] encodedA = Utils.intToByteArray(encoded1.length, 2);
                byte[] encodedB = Utils.intToByteArray(encoded2.length, 2);

                System.arraycopy(encodedA, 0, eKeys, 0, 2);
                System.arraycopy(encodedB, 0, eKeys, 2, 2);
                System.arraycopy(encoded1, 0, eKeys, 4, encoded1.length);
                System.arraycopy(encoded2, 0, eKeys, encoded1.length + 4, encoded2.length);

                return eKeys;
            } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
                Plop.e(e, "Error while trying to wrap the KeyPair for `%s`", keyAuthentication.getAlias());
                throw new com.solraria.kaas.core.security.exception.SecurityException(e);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds a string of 19 minus lengthOffset bytes. The first byte is first plus 100, and each
     * later byte adds SCRAMBLED_A[index] minus 10 to the one before, with index starting at start
     * plus 4. For example, lengthOffset 3 gives 16 bytes and reads entries start+4 through
     * start+18. new String(bytes, 0) maps each byte to a char with a zero high byte.
     */
    private static String unscramble(int start, byte first, byte lengthOffset) {
        byte[] data = SCRAMBLED_A;
        int length = 19 - lengthOffset;
        int value = first + 100;
        int index = start + 4;
        byte[] result = new byte[length];
        int position;
        if (data == null) {
            int nextIndex = index;
            nextIndex++;
            position = 0;
            value = length + index - 10;
            index = nextIndex;
        } else {
            position = 0;
        }
        while (true) {
            result[position] = (byte) value;
            if (++position == length)
                return new String(result, 0);
            byte step = data[index];
            index++;
            value = value + step - 10;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call, so the cast is erased and the original
        // throwable is thrown unwrapped. The RuntimeException return type lets callers write throw
        // sneakyThrow(e), so the compiler sees that path end.
        throw (T) thrown;
    }
}
