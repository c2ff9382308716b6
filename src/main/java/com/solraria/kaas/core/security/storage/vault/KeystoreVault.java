/*
 * Keeps two RSA 2048-bit pairs in the Android keystore, one per KeyAuthentication alias, and uses
 * them as the vault keys for AbstractKeyVault's wrapping. getKeyPair creates a pair on first
 * request and reads it back. loadKeyPair reads only pairs that already exist and gives null
 * otherwise, so getState, wrapping and unwrapKey never create keys. setLockScreenRequired stores
 * the flag that getState tests and makes sure the needed pairs exist. getState and unwrapKey run
 * their private-key steps while holding the lock of the shared cipher, with names built by the
 * local unscramble from SCRAMBLED_B.
 */
package com.solraria.kaas.core.security.storage.vault;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.inject.Singleton;
import javax.security.auth.x500.X500Principal;

/**
 * Key vault backed by RSA key pairs stored in the Android keystore.
 */
@Singleton
public final class KeystoreVault extends AbstractKeyVault {

    /**
     * Step table for this class's unscramble. Single entries also serve as its arguments, so
     * editing one changes the names built from it.
     */
    private static byte[] SCRAMBLED_B = {54, 68, 118, -46, 15, 5, 21, 1, 31, -11, 33, -64, 63, 25, 17, 1, 14, 5, -55, 31,
            48, 17, 2, 7, 23, 3, 19, 5, -7, 25, 21, -31, 45, 15, -3, 21};
    /**
     * Set in the static block, so it is not a compile-time constant.
     */
    public static final int KEY_SEED;

    static {
        KEY_SEED = 85;
    }

    private final Context context;
    /**
     * Chooses which private key getState checks. It starts false and is changed only by
     * setLockScreenRequired.
     */
    private boolean lockScreenRequired;

    public KeystoreVault(Context context) {
        this.context = context;
    }

    @Override
    public final void setLockScreenRequired(boolean lockScreenRequired) {
        this.lockScreenRequired = lockScreenRequired;
        if (lockScreenRequired)
            getKeyPair(KeyAuthentication.OS_AUTHENTICATION);
        getKeyPair(KeyAuthentication.NO_AUTHENTICATION);
    }

    /**
     * Returns CORRUPTED only when both pairs are missing or the private key selected by the flag
     * fails with InvalidKeyException. If the selected pair is missing but the other one exists, no
     * check runs and VALID is returned. For example, lockScreenRequired true with only the
     * NO_AUTHENTICATION pair stored gives VALID.
     */
    @Override
    public final State getState() {
        try {
            try {
                KeyPair lockedKeyPair = loadKeyPair(KeyAuthentication.OS_AUTHENTICATION);
                KeyPair unlockedKeyPair = loadKeyPair(KeyAuthentication.NO_AUTHENTICATION);

                if (unlockedKeyPair == null && lockedKeyPair == null) {
                    return State.CORRUPTED;
                }
                State state;
                // The cached cipher is the lock object, so this check cannot interleave with
                // unwrapKey's locked steps on the same instance.
                synchronized (getCipher()) {
                    if (!lockScreenRequired && unlockedKeyPair != null) {
                        Cipher cipher = getCipher();
                        PrivateKey key = unlockedKeyPair.getPrivate();
                        try {
                            Object[] methodParams = new Object[2];
                            methodParams[1] = key;
                            // Passes 2 with the private key to the reflected (int, Key) method,
                            // where wrapKeys passes 1 with the public key. The call's result is
                            // ignored; only whether it throws matters.
                            methodParams[0] = 2;
                            byte b = SCRAMBLED_B[25];
                            Class<?> cls = Class.forName(unscramble(b, (byte) (b + 3), SCRAMBLED_B[4]));
                            byte b1 = (byte) (SCRAMBLED_B[7] - 1);
                            byte b2 = SCRAMBLED_B[5];
                            cls.getMethod(unscramble(b1, b2, (byte) (b2 - 5)), int.class, Key.class)
                                    .invoke(cipher, methodParams);
                        } catch (Throwable e) {
                            // Rethrowing the cause lets an InvalidKeyException raised inside the
                            // reflected call reach the catch that returns CORRUPTED.
                            Throwable ex = e.getCause();
                            if (ex != null)
                                throw ex;
                            throw e;
                        }
                    }
                    if (lockScreenRequired && lockedKeyPair != null) {
                        Cipher cipher = getCipher();
                        PrivateKey key = lockedKeyPair.getPrivate();
                        try {
                            Object[] methodParams = new Object[2];
                            methodParams[1] = key;
                            methodParams[0] = 2;
                            byte b = SCRAMBLED_B[25];
                            Class<?> cls = Class.forName(unscramble(b, (byte) (b + 3), SCRAMBLED_B[4]));
                            byte b1 = (byte) (SCRAMBLED_B[7] - 1);
                            byte b2 = SCRAMBLED_B[5];
                            cls.getMethod(unscramble(b1, b2, (byte) (b2 - 5)), int.class, Key.class)
                                    .invoke(cipher, methodParams);
                        } catch (Throwable e) {
                            Throwable ex = e.getCause();
                            if (ex != null)
                                throw ex;
                            throw e;
                        }
                    }
                    state = State.VALID;
                }
                return state;
            } catch (InvalidKeyException e) {
                Plop.e(e, "Error encrypted keys are not longer valid, vault state %s", State.CORRUPTED);
                return State.CORRUPTED;
            }
        } catch (Throwable e) {
            // Other exceptions, such as a SecurityException from loadKeyPair, are rethrown as the
            // same object through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    /**
     * Selects the alias with the same mapping as wrap and fails with SecurityException if that
     * pair is missing. Under the cipher lock, it configures the cipher with the private key and
     * splits encodedKey with VaultData.extractFirstPart and extractSecondPart. It then processes
     * each part in order. Holding the lock across all steps keeps another locked caller from
     * reconfiguring the shared cipher between them.
     */
    @Override
    final VaultData unwrapKey(byte[] encodedKey, boolean screenLock) throws CorruptedKeystoreException {
        try {
            Class<?> byteArrayClass = byte[].class;

            KeyAuthentication keyAuthentication = (!screenLock) ? KeyAuthentication.NO_AUTHENTICATION : KeyAuthentication.OS_AUTHENTICATION;
            try {
                KeyPair keyPair = loadKeyPair(keyAuthentication);
                if (keyPair == null)
                    throw new com.solraria.kaas.core.security.exception.SecurityException("Could not use Vault Key");

                VaultData result;
                synchronized (getCipher()) {
                    Cipher unWrapCipher = getCipher();
                    PrivateKey key = keyPair.getPrivate();
                    try {
                        Object[] methodParams = new Object[2];
                        methodParams[1] = key;
                        methodParams[0] = 2;
                        byte b = SCRAMBLED_B[25];
                        Class<?> cls = Class.forName(unscramble(b, (byte) (b + 3), SCRAMBLED_B[4]));
                        byte b1 = (byte) (SCRAMBLED_B[7] - 1);
                        byte b2 = SCRAMBLED_B[5];
                        cls.getMethod(unscramble(b1, b2, (byte) (b2 - 5)), int.class, Key.class)
                                .invoke(unWrapCipher, methodParams);
                    } catch (Throwable e) {
                        Throwable ex = e.getCause();
                        if (ex != null)
                            throw ex;
                        throw e;
                    }
                    byte[] encodedMarketingName = VaultData.extractFirstPart(encodedKey);
                    byte[] encodedECUPrivate = VaultData.extractSecondPart(encodedKey);

                    unWrapCipher = getCipher();
                    byte[] marketName;
                    try {
                        Object[] methodParams = {encodedMarketingName};
                        byte b = SCRAMBLED_B[25];
                        marketName = (byte[]) Class.forName(unscramble(b, (byte) (b + 3), SCRAMBLED_B[4]))
                                .getMethod(unscramble((byte) (SCRAMBLED_B[13] + 1), (byte) (SCRAMBLED_B[7] - 1),
                                        SCRAMBLED_B[25]), byteArrayClass)
                                .invoke(unWrapCipher, methodParams);
                    } catch (Throwable e) {
                        Throwable ex = e.getCause();
                        if (ex != null)
                            throw ex;
                        throw e;
                    }

                    unWrapCipher = getCipher();
                    byte[] ecuPrivate;
                    try {
                        Object[] methodParams = {encodedECUPrivate};
                        byte b = SCRAMBLED_B[25];
                        ecuPrivate = (byte[]) Class.forName(unscramble(b, (byte) (b + 3), SCRAMBLED_B[4]))
                                .getMethod(unscramble((byte) (SCRAMBLED_B[13] + 1), (byte) (SCRAMBLED_B[7] - 1),
                                        SCRAMBLED_B[25]), byteArrayClass)
                                .invoke(unWrapCipher, methodParams);
                    } catch (Throwable e) {
                        Throwable ex = e.getCause();
                        if (ex != null)
                            throw ex;
                        throw e;
                    }
                    // A new VaultData is built. The key passed to unwrap is not updated.
                    result = new VaultData(marketName, ecuPrivate);
                }
                return result;
            } catch (BadPaddingException e) {
                throw new CorruptedKeystoreException("Impossible to extract Vault key");
            } catch (InvalidKeyException | IllegalBlockSizeException e) {
                throw new com.solraria.kaas.core.security.exception.SecurityException(e);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads the stored KeyPair, or null when none is stored
     */
    @Override
    final KeyPair loadKeyPair(KeyAuthentication keyAuthentication) {
        // A missing pair gives null; only getKeyPair generates one.
        try {
            // Each call opens and loads its own keystore instance with KeyVault's LOAD_PARAMETER.
            // Because of the alias check here, the getKeyPair call below only reads and never
            // generates.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(LOAD_PARAMETER);
            if (!keyStore.containsAlias(keyAuthentication.getAlias()))
                return null;
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            Plop.e(e, "Failed to get entry `%s`", keyAuthentication.getAlias());
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        }
        return getKeyPair(keyAuthentication);
    }

    /**
     * Creates the pair when the alias is absent, then reads the stored entry and rebuilds a
     * KeyPair from the certificate's public key and the entry's private key. The keystore is
     * loaded before generation, and the entry is read from that same instance afterwards.
     */
    @Override
    final KeyPair getKeyPair(KeyAuthentication keyAuthentication) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(LOAD_PARAMETER);

            if (!keyStore.containsAlias(keyAuthentication.getAlias())) {
                try {
                    KeyStore.getInstance("AndroidKeyStore").load(LOAD_PARAMETER);

                    // Validity runs from now to 100 years later. The subject is CN= followed by
                    // the alias, and the serial number is always 1.
                    Calendar start = new GregorianCalendar();
                    Calendar end = new GregorianCalendar();
                    end.add(Calendar.YEAR, 100);

                    Context context1 = context;
                    String subject = keyAuthentication.getAlias();
                    subject = "CN=" + subject;
                    KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context1).setAlias(keyAuthentication.getAlias()).setSubject(new X500Principal(subject)).setSerialNumber(BigInteger.ONE).setStartDate(start.getTime()).setKeySize(2048).setEndDate(end.getTime());

                    if (KeyAuthentication.matches(KeyAuthentication.OS_AUTHENTICATION, keyAuthentication)) {
                        builder.setEncryptionRequired();
                    }

                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    keyPairGenerator.initialize(builder.build());
                    // The returned pair is discarded, and the pair is read back from the keystore
                    // after this block.
                    keyPairGenerator.generateKeyPair();
                } catch (IllegalStateException e) {
                    Plop.w("Phone is not protected but requires offline security");
                    throw new NoSecureLockScreenException(e.getMessage());
                } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException | KeyStoreException e) {
                    Plop.e(e, "Error while generating Vault key `%s`", keyAuthentication.getAlias());
                    throw new com.solraria.kaas.core.security.exception.SecurityException(e);
                }
            }
            // getEntry is called with no protection parameter, and the entry is cast to
            // PrivateKeyEntry.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAuthentication.getAlias(), null);
            return new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | UnrecoverableEntryException e) {
            Plop.e(e, "Failed to get entry `%s`", keyAuthentication.getAlias());
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        }
    }

    /**
     * Builds lengthOffset plus 4 bytes. The first byte is first plus 100, and each later byte adds
     * SCRAMBLED_B[index] minus 10 to the previous one, with index starting at start plus 4. For
     * example, lengthOffset 10 gives 14 bytes and reads entries start+4 through start+16. Unlike
     * AbstractKeyVault's version, the length is added to 4 rather than subtracted from 19.
     */
    private static String unscramble(byte start, byte first, short lengthOffset) {
        int value = first + 100;
        int length = lengthOffset + 4;
        byte[] data = SCRAMBLED_B;
        int index = start + 4;
        byte[] result = new byte[length];
        int position = -1;
        int last = length - 1;
        if (data == null) {
            value = value + index++ - 10;
        }
        while (true) {
            position++;
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            byte step = data[index];
            index++;
            value = value + step - 10;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable passed in is thrown as it is, checked
        // or not.
        throw (T) thrown;
    }

}
