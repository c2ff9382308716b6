/*
 * Keeps keys in one process-wide map that the RSA and AES generators fill, the key store reads,
 * the RSA/ECB/PKCS1Padding cipher checks and the key factory describes; install() must run before
 * any of them is looked up. Keys are made by the first other provider offering the service, so
 * they are ordinary software keys whose material can be read, unlike Android's store, whose
 * private keys give null from getEncoded.
 */
package com.solraria.kaas.stubs.keystore;

import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.UserNotAuthenticatedException;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.KeyFactorySpi;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * Stand-in for Android's {@code AndroidKeyStore} JCA provider, which Robolectric lacks. It keeps
 * keys in memory for the process (software keys, usable with the platform's ordinary ciphers):
 * a {@code KeyStore}, an RSA {@code KeyPairGenerator} taking {@link KeyGenParameterSpec} (alias,
 * key size and user authentication read from it), an AES {@code KeyGenerator}
 * taking {@link KeyGenParameterSpec}, and a {@code KeyFactory} answering {@link KeyInfo}. As on a
 * device, a private key made with {@code setUserAuthenticationRequired(true)} can be used (through
 * its {@code RSA/ECB/PKCS1Padding} cipher) only within its validity seconds after the user
 * authenticated, else {@link UserNotAuthenticatedException}; {@link #userAuthenticated()} stands for
 * the system's lock-screen prompt. The host installs it with {@link #install()} before the SDK
 * starts; the SDK's code does not reference it.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    /** Entries by alias: a private key with its certificate, or a secret key. */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    /** When the user last authenticated (SystemClock.elapsedRealtime), null for not yet. */
    private static volatile Long userAuthenticatedAt;

    private static final class Entry {
        final Key key;
        final Certificate certificate;
        final Date created = new Date();
        /** How long after a user authentication the key can be used; -1 when it needs none. */
        final long authenticationValidityMillis;

        Entry(Key key, Certificate certificate, long authenticationValidityMillis) {
            this.key = key;
            this.certificate = certificate;
            this.authenticationValidityMillis = authenticationValidityMillis;
        }
    }

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for Android's AndroidKeyStore provider");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyFactory.RSA", Factory.class.getName());
        // Only this transformation is guarded: unlike Android, which enforces user authentication
        // for every use of such a key, other ciphers or a Signature reach the platform unchecked.
        // No EC key pair generator is registered either.
        put("Cipher.RSA/ECB/PKCS1Padding", GuardedCipher.class.getName());
    }

    /**
     * Registers the provider first (again, if a provider was put ahead of it since), so that its
     * cipher is the one chosen for RSA/ECB/PKCS1Padding. The user counts as not authenticated until
     * {@link #userAuthenticated()}.
     */
    public static synchronized void install() {
        userAuthenticatedAt = null;
        Security.removeProvider(NAME);
        Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
    }

    /** The host's part: the user has just authenticated (passed the lock-screen prompt). */
    public static void userAuthenticated() {
        userAuthenticatedAt = SystemClock.elapsedRealtime();
    }

    /** The first other provider offering a service, so keys are made by the platform's own code. */
    private static Provider platform(String service) throws NoSuchAlgorithmException {
        Provider[] providers = Security.getProviders(service);
        if (providers != null) {
            for (Provider provider : providers) {
                if (!NAME.equals(provider.getName())) {
                    return provider;
                }
            }
        }
        throw new NoSuchAlgorithmException(service);
    }

    private static int keySize(int requested, int fallback) {
        return requested > 0 ? requested : fallback;
    }

    /** The key store over the in-memory entries. */
    public static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[] {certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : new Date(entry.created.getTime());
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Entry entry = ENTRIES.get(alias);
            if (entry == null) {
                return null;
            }
            if (entry.key instanceof PrivateKey) {
                return new KeyStore.PrivateKeyEntry((PrivateKey) entry.key, new Certificate[] {entry.certificate});
            }
            return new KeyStore.SecretKeyEntry((SecretKey) entry.key);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // Android's store imports keys given with KeyProtection; this stub refuses every key
            // entry set from outside.
            throw new KeyStoreException("Keys are made by this store's generators");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are made by this store's generators");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // Android's store keeps trusted certificate entries; this stub refuses them, so
            // engineIsCertificateEntry is always false.
            throw new KeyStoreException("Certificate entries are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                if (cert != null && cert.equals(entry.getValue().certificate)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The key store lives in memory only");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to load: entries live in memory for the process.
        }
    }

    /** RSA key pairs stored under the alias of the spec they are made with. */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize;
        private long authenticationValidityMillis = -1;
        private SecureRandom random;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("A KeyGenParameterSpec is needed");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                alias = spec.getKeystoreAlias();
                keySize = keySize(spec.getKeySize(), 2048);
                // On Android a validity of -1 means authentication for every single use; here it
                // is clamped to 0 ms, so such a key passes the cipher's check only in the same
                // millisecond as userAuthenticated().
                authenticationValidityMillis = spec.isUserAuthenticationRequired()
                        ? Math.max(0, spec.getUserAuthenticationValidityDurationSeconds()) * 1000L : -1;
            } else {
                throw new InvalidAlgorithmParameterException("Unsupported spec: " + params);
            }
            this.random = random;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", platform("KeyPairGenerator.RSA"));
                if (random != null) {
                    generator.initialize(keySize, random);
                } else {
                    generator.initialize(keySize);
                }
                KeyPair pair = generator.generateKeyPair();
                ENTRIES.put(alias, new Entry(pair.getPrivate(), new KeyCertificate(pair.getPublic()), authenticationValidityMillis));
                return pair;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** AES keys stored under the alias of the spec they are made with. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Unsupported spec: " + params);
            }
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            keySize = keySize(((KeyGenParameterSpec) params).getKeySize(), 128);
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new InvalidParameterException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", platform("KeyGenerator.AES"));
                generator.init(keySize);
                SecretKey key = generator.generateKey();
                // Stores -1 whatever the spec asks, so an AES key asked to need user
                // authentication works at any time, unlike on Android, where initialising its
                // cipher throws UserNotAuthenticatedException.
                ENTRIES.put(alias, new Entry(key, null, -1));
                return key;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * RSA/ECB/PKCS1Padding through the platform's cipher. Registered ahead of the platform's
     * providers, it is chosen for every key, and refuses a private key of this store that needs the
     * user's authentication when the user did not authenticate within its validity.
     */
    public static final class GuardedCipher extends CipherSpi {
        private Cipher platform;

        private Cipher platform(Key key) throws InvalidKeyException {
            for (Entry entry : ENTRIES.values()) {
                Long authenticatedAt = userAuthenticatedAt;
                if (entry.key == key && entry.authenticationValidityMillis >= 0 && (authenticatedAt == null
                        || SystemClock.elapsedRealtime() - authenticatedAt > entry.authenticationValidityMillis)) {
                    throw new UserNotAuthenticatedException("User not authenticated");
                }
            }
            try {
                platform = Cipher.getInstance("RSA/ECB/PKCS1Padding", AndroidKeyStoreProvider.platform("Cipher.RSA"));
            } catch (GeneralSecurityException e) {
                throw new InvalidKeyException(e);
            }
            return platform;
        }

        // Registered for RSA/ECB/PKCS1Padding only, so never asked for another mode or padding.
        @Override
        protected void engineSetMode(String mode) {
        }

        @Override
        protected void engineSetPadding(String padding) {
        }

        @Override
        protected int engineGetBlockSize() {
            return 0;
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return platform.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return null;
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return null;
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            platform(key).init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            platform(key).init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            platform(key).init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return platform.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException {
            return platform.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws IllegalBlockSizeException, BadPaddingException {
            return platform.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return platform.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }

    /** Answers {@link KeyInfo} for keys of this store. */
    public static final class Factory extends KeyFactorySpi {

        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            if (keySpec == null || !keySpec.isAssignableFrom(KeyInfo.class)) {
                throw new InvalidKeySpecException("Only KeyInfo is available");
            }
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                if (entry.getValue().key.equals(key)) {
                    return keySpec.cast(keyInfo(entry.getKey(), key));
                }
            }
            throw new InvalidKeySpecException("Key not held by " + NAME);
        }

        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keys are made by this store's generators");
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keys are made by this store's generators");
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new InvalidKeyException("Keys are made by this store's generators");
        }

        /**
         * KeyInfo's constructor is hidden and its parameters differ between platform versions, so
         * the widest one is called with the alias and defaults (software key, outside secure
         * hardware).
         */
        private static KeyInfo keyInfo(String alias, Key key) throws InvalidKeySpecException {
            Constructor<?> widest = null;
            for (Constructor<?> constructor : KeyInfo.class.getDeclaredConstructors()) {
                if (widest == null || constructor.getParameterCount() > widest.getParameterCount()) {
                    widest = constructor;
                }
            }
            if (widest == null) {
                throw new InvalidKeySpecException("KeyInfo cannot be made here");
            }
            Class<?>[] types = widest.getParameterTypes();
            Object[] arguments = new Object[types.length];
            boolean aliasSet = false;
            // Every boolean, int and long gets false or 0, so the KeyInfo reports no secure
            // hardware, no user-authentication requirement, no purposes and key size 0, where
            // Android reports the key's real properties.
            for (int i = 0; i < types.length; i++) {
                if (types[i] == String.class && !aliasSet) {
                    arguments[i] = alias;
                    aliasSet = true;
                } else if (types[i] == boolean.class) {
                    arguments[i] = false;
                } else if (types[i] == int.class) {
                    arguments[i] = 0;
                } else if (types[i] == long.class) {
                    arguments[i] = 0L;
                } else if (types[i] == String[].class) {
                    arguments[i] = new String[0];
                }
            }
            try {
                widest.setAccessible(true);
                return (KeyInfo) widest.newInstance(arguments);
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new InvalidKeySpecException("KeyInfo cannot be made here", e);
            }
        }
    }

    /** The certificate an entry carries: holds its public key (no issuer signature). */
    private static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            // Unlike Android's self-signed X.509 certificate, this is no X509Certificate, its
            // encoding is the bare public key and it cannot be verified.
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            throw new SignatureException("The stand-in certificate carries no signature");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            throw new SignatureException("The stand-in certificate carries no signature");
        }

        @Override
        public String toString() {
            return "Stand-in certificate for " + publicKey;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }
}
