/*
 * Keeps two RSA key pairs in the Android KeyStore, one needing no authentication and one bound to
 * OS user authentication, and uses them to turn wrapped vault data back into its two parts.
 * setLockScreenRequired records which pair is in force and ensures the needed pairs exist through
 * getKeyPair, which creates missing pairs and regenerates ones that cannot be loaded. getState and
 * unwrapKey only load pairs. They prepare the cipher from getCipher() with the chosen private key
 * through reflective calls whose names decode() rebuilds. They turn keystore failures into
 * VALID/CORRUPTED or the vault's own exceptions.
 */
package com.solraria.kaas.core.security.storage.vault;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.inject.Singleton;

/**
 * VaultKeyManager is modifying the keys of the keystore. Some operation can be considered as destructive,
 * like a regeneration or an authentication requirement changing
 *
 *
 * Vault Key can be protected by two different constraints
 *  - no authentication,
 *  - OS user authentication.
 * <code>VaultKeyManager</code> is able to create and regenerate these keys in the Android KeyStore
 *
 */
@Singleton
public final class  VaultKeyManager extends AbstractKeyVault {
    // Source bytes from which decode() rebuilds its strings
    private static byte[] ENCODED_STRINGS = {75, 81, -31, -29, -15, -5, -21, -1, -31, 11, -33, 64, -63, -25, -17, -1,
            -14, -5, 55, -31, -48, -17, -2, -7, -23, -3, -19, -5, 7, -25, -21, 31, -45, -15, 3, -21};
    /**
     * Assigned once in the static block below; some decode() argument expressions in getState and
     * unwrapKey derive bytes from it.
     */
    public static final int DECODE_KEY;
    /**
     * Chooses which key pair getState() exercises; stays false until setLockScreenRequired() is called.
     */
    private boolean useOsAuth;
    /**
     * Seconds a successful user authentication keeps the OS-authenticated key usable;
     * createKeyPair applies it only to that pair, and pairs already in the keystore keep the
     * window they were generated with.
     */
    private final int validitySeconds;

    static {
        DECODE_KEY = 31;
    }

    public VaultKeyManager(final int validitySeconds) {
        this.validitySeconds = validitySeconds;
    }

    @Override
    public final void setLockScreenRequired(final boolean useOsAuth) {
        // Stored before the pairs are ensured, so if creating the OS pair throws, the flag stays
        // true although that pair may not exist.
        this.useOsAuth = useOsAuth;
        if (useOsAuth) {
            // Creates the pair only when its alias is missing or unloadable; the returned KeyPair
            // is not kept.
            getKeyPair(KeyAuthentication.OS_AUTHENTICATION);
        }

        // The no-auth pair is ensured whichever mode is chosen.
        getKeyPair(KeyAuthentication.NO_AUTHENTICATION);
    }

    /**
     * Returns CORRUPTED when neither pair loads, or when preparing the cipher with the selected
     * private key raises InvalidKeyException other than UserNotAuthenticatedException. Only the
     * pair chosen by useOsAuth is exercised; if that pair is absent while the other loads, VALID
     * is returned without a check.
     */
    @Override
    public final State getState() {
        // The outer catch passes every other throwable, including checked reflection exceptions,
        // to sneakyThrow, so it leaves unchanged despite the empty throws clause.
        try {
            try {
                // Neither pair is created here, so a missing alias yields null rather than a new
                // pair.
                final KeyPair osAuthKeys = loadKeyPair(KeyAuthentication.OS_AUTHENTICATION);
                final KeyPair noAuthKeys = loadKeyPair(KeyAuthentication.NO_AUTHENTICATION);

                // Example: useOsAuth false, no-auth pair unrecoverable, OS pair present; both
                // branches below are skipped and VALID is returned.
                if (noAuthKeys == null && osAuthKeys == null) {
                    return State.CORRUPTED;
                }
                // Holds the lock on the object getCipher() returns while it is prepared, so
                // getState and unwrapKey, which lock on the same object, don't interleave their
                // use of it.
                synchronized (getCipher()) {

                    // At most one of this branch and the next runs, since they test opposite
                    // values of useOsAuth; success of the preparation call is what marks the key
                    // usable.
                    if (!useOsAuth && noAuthKeys != null) {
                        final Cipher cipher = getCipher();
                        final PrivateKey privateKey = noAuthKeys.getPrivate();
                        try {
                            // Slots are filled to match the (int, Key) parameter types given to
                            // getMethod; reflection unboxes the Integer for the int parameter.
                            final Object[] arguments = new Object[2];
                            arguments[1] = privateKey;
                            arguments[0] = 2;
                            // Class and method names are rebuilt by decode() from ENCODED_STRINGS;
                            // the same call recurs in the OS branch and in unwrapKey.
                            Class.forName(decode((byte) ENCODED_STRINGS[9], (byte) (ENCODED_STRINGS[7] + 1),
                                    (byte) ENCODED_STRINGS[34]))
                                    .getMethod(decode((byte) (DECODE_KEY & 0x2c), (byte) -ENCODED_STRINGS[4],
                                            (byte) (ENCODED_STRINGS[7] + 1)), int.class, Key.class)
                                    .invoke(cipher, arguments);
                        } catch (Throwable t) {
                            // Method.invoke wraps whatever the called method throws in
                            // InvocationTargetException; rethrowing its cause lets
                            // InvalidKeyException and UserNotAuthenticatedException reach the
                            // typed catches below, while lookup errors without a cause are
                            // rethrown as they are.
                            final Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                    }

                    // Same preparation with the OS pair; outside the authentication window it may
                    // throw UserNotAuthenticatedException, which counts as VALID.
                    if (useOsAuth && osAuthKeys != null) {
                        final Cipher cipher = getCipher();
                        final PrivateKey privateKey = osAuthKeys.getPrivate();
                        try {
                            final Object[] arguments = new Object[2];
                            arguments[1] = privateKey;
                            arguments[0] = 2;
                            Class.forName(decode((byte) ENCODED_STRINGS[9], (byte) (ENCODED_STRINGS[7] + 1),
                                    (byte) ENCODED_STRINGS[34]))
                                    .getMethod(decode((byte) (DECODE_KEY & 0x2c), (byte) -ENCODED_STRINGS[4],
                                            (byte) (ENCODED_STRINGS[7] + 1)), int.class, Key.class)
                                    .invoke(cipher, arguments);
                        } catch (Throwable t) {
                            final Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                    }

                    return State.VALID;
                }
            } catch (UserNotAuthenticatedException e) {
                // The key waits for the user's authentication; the vault itself is sound.
                return State.VALID;
            } catch (InvalidKeyException e) {
                // UserNotAuthenticatedException extends InvalidKeyException, so its catch must
                // come first; Java would reject the reverse order as unreachable.
                Plop.e(e, "Error encrypted keys are not longer valid, vault state %s", State.CORRUPTED);
                return State.CORRUPTED;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * @param wrappedData Wrapped data to decrypt
     * @param osAuth  True if OsAuth based keypair should be used, false for no-auth based keypair
     * @return the unwrapped data
     * @throws com.solraria.kaas.core.security.exception.UserNotAuthenticatedException if the user needs to be authenticated
     * @throws CorruptedKeystoreException if the Vault key cannot be extracted
     */
    @Override
    final VaultData unwrapKey(final byte[] wrappedData, final boolean osAuth) throws CorruptedKeystoreException {
        try {
            final Class<?> byteArrayClass = byte[].class;
            // osAuth picks the alias here and is independent of the useOsAuth field.
            final KeyAuthentication keyAuthentication = osAuth ? KeyAuthentication.OS_AUTHENTICATION : KeyAuthentication.NO_AUTHENTICATION;
            try {
                // Loaded, not created: a newly generated pair could not open data wrapped under
                // the old one.
                final KeyPair kp = loadKeyPair(keyAuthentication);

                if (kp == null) {
                    throw new com.solraria.kaas.core.security.exception.SecurityException("Could not use Vault Key");
                }
                // The lock spans preparation and both slot calls, so no other locked caller can
                // re-prepare the cipher between them.
                synchronized (getCipher()) {
                    final Cipher cipher = getCipher();
                    final PrivateKey privateKey = kp.getPrivate();
                    try {
                        final Object[] arguments = new Object[2];
                        arguments[1] = privateKey;
                        arguments[0] = 2;
                        // Same reflective preparation as in getState, with this pair's private
                        // key.
                        Class.forName(decode((byte) ENCODED_STRINGS[9], (byte) (ENCODED_STRINGS[7] + 1),
                                (byte) ENCODED_STRINGS[34]))
                                .getMethod(decode((byte) (DECODE_KEY & 0x2c), (byte) -ENCODED_STRINGS[4],
                                        (byte) (ENCODED_STRINGS[7] + 1)), int.class, Key.class)
                                .invoke(cipher, arguments);
                    } catch (Throwable t) {
                        final Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }

                    // Layout read by VaultData: bytes 0-1 give the first slot's length, bytes 2-3
                    // the second's, the first slot starts at byte 4 and the second is the array's
                    // last bytes. Example: lengths 256 and 256 in a 516-byte array give bytes
                    // 4..259 and 260..515. Input too short for its lengths throws an index
                    // exception here.
                    final byte[] wrappedFirstSlot = VaultData.extractFirstPart(wrappedData);
                    final byte[] wrappedSecondSlot = VaultData.extractSecondPart(wrappedData);

                    // Both slot calls use a cipher from getCipher() taken after the preparation
                    // above, each with that slot's bytes as its only argument.
                    final Cipher firstCipher = getCipher();
                    final byte[] unwrappedFirstSlot;
                    try {
                        final Object[] arguments = {wrappedFirstSlot};
                        final Class<?> targetClass = Class.forName(decode((byte) ENCODED_STRINGS[9],
                                (byte) (ENCODED_STRINGS[7] + 1), (byte) ENCODED_STRINGS[34]));
                        // nameBase feeds both the base and length arguments of decode for the
                        // method name.
                        final byte nameBase = (byte) -ENCODED_STRINGS[14];
                        // The reflective call's result is cast to byte[] and becomes the slot's
                        // unwrapped value.
                        unwrappedFirstSlot = (byte[]) targetClass.getMethod(decode(nameBase, (byte) (nameBase - 5),
                                (byte) (DECODE_KEY - 5)), byteArrayClass).invoke(firstCipher, arguments);
                    } catch (Throwable t) {
                        final Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }

                    final Cipher secondCipher = getCipher();
                    final byte[] unwrappedSecondSlot;
                    try {
                        final Object[] arguments = {wrappedSecondSlot};
                        final Class<?> targetClass = Class.forName(decode((byte) ENCODED_STRINGS[9],
                                (byte) (ENCODED_STRINGS[7] + 1), (byte) ENCODED_STRINGS[34]));
                        final byte nameBase = (byte) -ENCODED_STRINGS[14];
                        unwrappedSecondSlot = (byte[]) targetClass.getMethod(decode(nameBase, (byte) (nameBase - 5),
                                (byte) (DECODE_KEY - 5)), byteArrayClass).invoke(secondCipher, arguments);
                    } catch (Throwable t) {
                        final Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }

                    // This VaultData constructor does not assign the inherited encoded field,
                    // unlike the byte[] constructor.
                    return new VaultData(unwrappedFirstSlot, unwrappedSecondSlot);
                }
            } catch (final UserNotAuthenticatedException e) {
                // The keystore's exception becomes the vault's own UserNotAuthenticatedException,
                // kept as the cause.
                throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException(e.getMessage(), e);
            } catch (final IllegalBlockSizeException | BadPaddingException e) {
                // An authentication lapse can also arrive as the cause of a block-size or padding
                // failure; only then is it reported as not authenticated, otherwise the data
                // counts as corrupted.
                if (e.getCause() instanceof UserNotAuthenticatedException) {
                    throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException("User has not been authenticated recently enough", e);
                }
                throw new CorruptedKeystoreException("Impossible to extract Vault key", e);
            } catch (final GeneralSecurityException e) {
                // Reached for any other GeneralSecurityException, such as InvalidKeyException from
                // preparation; the catches above handle subclasses and so must precede this one.
                Plop.e(e, "Error when trying to unwrap KeyPair `%s`", keyAuthentication.getAlias());
                throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException("Error when trying to unwrap KeyPair", e);
            }
        } catch (Throwable throwable) {
            // Lets checked throwables, including CorruptedKeystoreException and reflection errors,
            // leave unchanged without a matching throws clause.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * @param keyAuthentication Given KeyPair authentication constraints
     * @return the given KeyPair associated to the given KeyAuthentication
     * @throws CorruptedKeystoreException if no valid KeyPair can be found
     */
    @Override
    final KeyPair getKeyPair(KeyAuthentication keyAuthentication) {
        // hasKeyPair also returns false on keystore errors, so such errors lead to an attempt to
        // create the pair.
        if (!hasKeyPair(keyAuthentication)) {
            createKeyPair(keyAuthentication, validitySeconds);
        }
        KeyPair keyPair = loadKeyPair(keyAuthentication);
        if (keyPair == null) {
            // A present alias that loads as null (unrecoverable key or missing certificate) is
            // regenerated under the same alias; data wrapped with the old pair can't be opened
            // with the new one.
            Plop.w("Force re-generation of KeyPair `%s`", keyAuthentication.getAlias());
            createKeyPair(keyAuthentication, validitySeconds);
            keyPair = loadKeyPair(keyAuthentication);
        }

        if (keyPair == null) {
            // Thrown from a method without a throws clause, so CorruptedKeystoreException is
            // unchecked.
            throw new CorruptedKeystoreException("Impossible to recover KeyPair");
        }

        return keyPair;
    }

    @Override
    final KeyPair loadKeyPair(KeyAuthentication keyAuthentication) {
        try {
            // A fresh KeyStore instance is obtained and loaded on every call, with LOAD_PARAMETER
            // from the parent class.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(LOAD_PARAMETER);
            // No password is passed; for a missing alias getKey and getCertificate both return
            // null, so the method returns null.
            final PrivateKey key = (PrivateKey) keyStore.getKey(keyAuthentication.getAlias(), null);

            final Certificate certificate = keyStore.getCertificate(keyAuthentication.getAlias());
            if (certificate == null) {
                Plop.e("Cannot extract certificate from Keystore");
                return null;
            }

            final PublicKey publicKey = certificate.getPublicKey();
            // The public half comes from the stored certificate.
            return new KeyPair(publicKey, key);
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
            Plop.e(e, "Cannot get the Vault KeyPair `%s`", keyAuthentication.getAlias());
            // Keystore access failures throw instead of returning null, so getKeyPair does not
            // regenerate on them.
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        } catch (UnrecoverableEntryException e) {
            // getKey() throws UnrecoverableKeyException, a subclass, which lands here; returning
            // null lets getKeyPair regenerate.
            Plop.w("Keypair %s is unrecoverable", keyAuthentication);
            return null;
        }
    }

    private static boolean hasKeyPair(final KeyAuthentication keyAuthentication) {
        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(LOAD_PARAMETER);
            // containsAlias only tells whether the alias exists, not whether its key loads;
            // getKeyPair checks that separately.
            return keyStore.containsAlias(keyAuthentication.getAlias());
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            Plop.e(e, "Cannot check if KeyPair `%s` is already present in the Keystore", keyAuthentication.getAlias());
            return false;
        }
    }

    private static void createKeyPair(final KeyAuthentication keyAuthentication, final int validitySeconds) {
        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(LOAD_PARAMETER);

            // The pair is generated inside the Android KeyStore under the level's alias, for all
            // four purposes, with 2048 bits and PKCS#1 encryption padding.
            final KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            final KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyAuthentication.getAlias(),
                    KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT
                            | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setKeySize(2048)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);

            // Only the OS pair is bound to user authentication; after a successful unlock it stays
            // usable for validitySeconds.
            if (KeyAuthentication.matches(KeyAuthentication.OS_AUTHENTICATION, keyAuthentication)) {
                builder.setUserAuthenticationRequired(true);
                builder.setUserAuthenticationValidityDurationSeconds(validitySeconds);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N the pair stays valid when new biometrics are enrolled; older
                // versions keep the platform default.
                builder.setInvalidatedByBiometricEnrollment(false);
            }

            generator.initialize(builder.build());
            final KeyPair keyPair = generator.generateKeyPair();
            final KeyFactory factory = KeyFactory.getInstance(keyPair.getPrivate().getAlgorithm(), "AndroidKeyStore");

            // KeyInfo is read only to log whether the private key lives in secure hardware; the
            // pair is kept either way.
            final KeyInfo keyInfo = factory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);
            if (keyInfo.isInsideSecureHardware()) {
                Plop.i("Vault key `%s` created and located in a Secure Hardware", keyAuthentication.getAlias());
            } else {
                Plop.w("Vault key `%s` created but is not located in a Secure Hardware", keyAuthentication.getAlias());
            }
        } catch (InvalidAlgorithmParameterException e) {
            Plop.w("Phone is not protected but requires offline security");
            // Only the message is carried over; the original exception is not attached as cause.
            throw new NoSecureLockScreenException(e.getMessage());
       } catch (IOException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException | KeyStoreException | InvalidKeySpecException e) {
            Plop.e(e, "Error when trying to generate Vault KeyPair `%s`", keyAuthentication.getAlias());
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        }
    }

    /**
     * Rebuilds a string from {@link #ENCODED_STRINGS}, starting at the given offset.
     */
    private static String decode(byte base, byte lengthKey, byte offset) {
        // Output length is 19 - lengthKey and must be at least 1: a length of 0 fails on the first
        // store, a negative one at allocation.
        int length = 19 - lengthKey;
        byte[] data = ENCODED_STRINGS;
        // The first character comes from base alone; each later one is the previous value minus
        // the next table byte minus 10.
        int value = 117 - base;
        // Table bytes are read from offset + 4 onward; a string running past the table's end
        // throws ArrayIndexOutOfBoundsException.
        int index = offset + 4;
        byte[] chars = new byte[length];
        int position;
        if (data == null) {
            value = index++ + -value - 10;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            // Stored as a byte, so values wrap modulo 256. Example with made-up inputs: base 17
            // gives 100 first; a next table byte of -5 gives 100 + 5 - 10 = 95.
            chars[position] = (byte) value;
            if (next == length) {
                // The high-byte constructor turns each byte into a char whose high byte is 0, so
                // negative bytes map to code points 128-255.
                return new String(chars, 0);
            }
            byte current = data[index];
            index++;
            value = value + -current - 10;
            position = next;
        }
    }

    /**
     * Rethrows the given throwable without having to declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so any throwable, checked or
        // not, is thrown as is; the RuntimeException return type lets callers write throw
        // sneakyThrow(t), and the method never returns.
        throw (T) thrown;
    }
}
