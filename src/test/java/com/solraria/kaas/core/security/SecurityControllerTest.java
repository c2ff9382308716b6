/*
 * Checks SecurityController as SecurityFactory builds it on Robolectric, with a stub
 * AndroidKeyStore provider and a VehiclePeer that plays the vehicle using an EC key pair made for
 * each test. Link and desfire() wire the controller's TLS and DESFire channels to that peer
 * synchronously: each write goes to the peer, and its replies are pushed back through a
 * PublishProcessor before the write's Single is returned. Most tests get a controller through
 * controller(), which also asserts that provisioning succeeds.
 */
package com.solraria.kaas.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;


import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.core.DesfireResult;
import com.solraria.kaas.core.security.core.VehiclePeer;
import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.UserNotAuthenticatedException;
import com.solraria.kaas.core.security.storage.vault.KeyVault;
import com.solraria.kaas.stubs.keystore.AndroidKeyStoreProvider;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subscribers.TestSubscriber;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityControllerTest {

    /**
     * A one-byte command, used where only acceptance or refusal of a write matters.
     */
    private static final byte[] LOCK = {0x01};

    private Context context;
    private KeyPair vehicle;

    @Before
    public void setUp() throws Exception {
        // Must run before any controller exists, so key operations and
        // KeyStore.getInstance("AndroidKeyStore") below reach the stub.
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // The vehicle's key is on the P-256 curve; its public half goes into each virtual key and
        // its private half into the peer.
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        vehicle = generator.generateKeyPair();
    }

    private SecurityController controller(SecurityFactory.Config config) {
        SecurityController controller = SecurityFactory.INSTANCE.getSecurityController(config);
        // Provisioning with false must report SUCCESSFUL before a test may use the controller.
        assertEquals(SecurityController.InitResult.SUCCESSFUL, controller.initProvider(false).blockingGet());
        return controller;
    }

    private SecurityController controller() {
        // A 2-second TLS handshake timeout; handshakeTimesOut builds its own controller with 1
        // second.
        return controller(new SecurityFactory.Config(context).setTlsHandshakeTimeout(2, TimeUnit.SECONDS));
    }

    private static byte[] publicKey(SecurityController controller) {
        return Base64.decode(controller.getPublicKey(true).blockingGet(), Base64.DEFAULT);
    }

    private VirtualKeyPrivate virtualKey(KeyPair vehicleKey) {
        VirtualKeyPrivate vk = new VirtualKeyPrivate();
        // NO_WRAP keeps the Base64 text on one line.
        vk.setSharedDevicePublicKey(Base64.encodeToString(vehicleKey.getPublic().getEncoded(), Base64.NO_WRAP));
        vk.setFlagClientDevicePublicKeyOnline(true);
        vk.setSlotId(1);
        // 0x0102030405 needs 40 bits, so the serial number is a long.
        vk.setSerialNumber(0x0102030405L);
        return vk;
    }

    private VehiclePeer peer(Predicate<byte[]> clientAllowed) {
        // The peer answers each application command with four bytes: the first command byte, 0x00,
        // 0x90, then the second command byte or 0. For example {0x02, 0x07} gives {0x02, 0x00,
        // 0x90, 0x07}, and LOCK gives {0x01, 0x00, 0x90, 0x00}.
        return new VehiclePeer(vehicle.getPrivate(), clientAllowed,
                command -> new byte[]{command[0], 0x00, (byte) 0x90, command.length > 1 ? command[1] : 0});
    }

    /**
     * Hands the client's records to the peer and feeds its answers back; the first dropFirst
     * writes are lost on the way.
     */
    private static final class Link implements TlsCommunication {
        /**
         * A PublishProcessor replays nothing, so a reply reaches only subscribers present when it
         * is pushed inside writeData.
         */
        final PublishProcessor<CipheredDataContainer> fromVehicle = PublishProcessor.create();
        final VehiclePeer peer;
        final AtomicInteger writes = new AtomicInteger();
        final int dropFirst;

        Link(VehiclePeer peer, int dropFirst) {
            this.peer = peer;
            this.dropFirst = dropFirst;
        }

        @Override
        public Flowable<CipheredDataContainer> dataReceived() {
            return fromVehicle;
        }

        @Override
        public Single<TlsWriteDataResponse> writeData(byte[] data) {
            // Counts from 1: write n reaches the peer only when n > dropFirst. With 0 every write
            // arrives; with Integer.MAX_VALUE none does.
            if (writes.incrementAndGet() > dropFirst) {
                for (byte[] reply : peer.onTlsData(data)) {
                    fromVehicle.onNext(new CipheredDataContainer(reply));
                }
            }
            // Every write reports success, dropped or not, so a lost record looks delivered to the
            // controller.
            return Single.just(new TlsWriteDataResponse(true));
        }
    }

    private static DesfireCommunication desfire(VehiclePeer peer) {
        PublishProcessor<DesfireDataContainer> fromVehicle = PublishProcessor.create();
        return new DesfireCommunication() {
            @Override
            public Single<DesfireWriteDataResponse> writeData(DesfireWriteDataRequest request) {
                // The peer's replies are pushed before the write's Single is returned, just as
                // Link does for TLS, but no write is ever dropped.
                for (byte[] reply : peer.onDesfireData(request.getData())) {
                    fromVehicle.onNext(new DesfireDataContainer(reply));
                }
                return Single.just(new DesfireWriteDataResponse(true));
            }

            @Override
            public Flowable<DesfireDataContainer> dataReceived() {
                return fromVehicle;
            }
        };
    }

    @Test
    public void keyPairIsKeptPerSlotSignsAndIsReplacedOnReset() {
        SecurityController controller = controller();
        byte[] publicKey = publicKey(controller);
        // Two reads from one controller return the same key.
        assertArrayEquals(publicKey, publicKey(controller));
        // a new controller reads the same wrapped key back from the store
        assertArrayEquals(publicKey, publicKey(controller()));

        byte[] data = "virtual key fields".getBytes();
        // The signature is made with the same key selection getPublicKey(true) used, so it
        // verifies against that public key.
        byte[] signature = controller.signData(true, data).blockingGet();
        assertTrue(controller.verifyData(publicKey, data, signature).blockingGet());
        byte[] changed = data.clone();
        // Flipping the low bit of byte 3 changes the data by one bit, which must be enough for
        // verification to fail.
        changed[3] ^= 1;
        assertFalse(controller.verifyData(publicKey, changed, signature).blockingGet());

        // the library provisions again after a reset
        controller.reset();
        assertEquals(SecurityController.InitResult.SUCCESSFUL, controller.initProvider(false).blockingGet());
        // After reset and a second provisioning the controller holds a different key pair.
        assertFalse(Arrays.equals(publicKey, publicKey(controller)));
    }

    @Test
    public void tlsSessionExchangesApplicationDataAndDesfireAuthenticates() throws Exception {
        SecurityController controller = controller();
        byte[] client = publicKey(controller);
        // The peer admits only a client whose public key bytes equal this controller's.
        VehiclePeer peer = peer(spki -> Arrays.equals(spki, client));
        VirtualKeyPrivate vk = virtualKey(vehicle);

        // A write with no open session is refused as TLS_SESSION_CLOSED.
        assertEquals(SecurityController.OperationResult.TLS_SESSION_CLOSED, controller.tlsWriteData(LOCK).blockingGet());
        assertEquals(SecurityController.SessionResult.SUCCESSFUL,
                controller.openSession(new Link(peer, 0), vk, true).blockingGet());
        // Subscribed before the write, since the processor would not replay a reply pushed
        // earlier.
        TestSubscriber<UnencryptedData> received = controller.tlsDataReceived().test();
        assertEquals(SecurityController.OperationResult.SUCCESSFUL, controller.tlsWriteData(new byte[]{0x02, 0x07}).blockingGet());
        received.awaitCount(1);
        assertArrayEquals(new byte[]{0x02, 0x00, (byte) 0x90, 0x07}, received.values().get(0).getData());

        // the caller may subscribe after the shared key fetch has ended
        Single<DesfireResult> auth = controller.startDesfireAuthentication(desfire(peer), vk, new byte[]{1});
        // The one-second pause lets the controller's shared key fetch end before anything
        // subscribes to auth.
        Thread.sleep(1000);
        assertEquals(DesfireResult.AuthState.AUTHENTICATION_COMPLETED, auth.timeout(10, TimeUnit.SECONDS).blockingGet().getState());

        // a key without a slot id moves to another link
        vk.setSlotId(null);
        // The key moves to a new Link with no packets dropped.
        controller.updateTlsCommunication(new Link(peer, 0), vk);
        // the close runs on the core's thread: a write right after it is refused either way
        controller.closeSession();
        // Either refusal result passes; only SUCCESSFUL would fail.
        assertNotEquals(SecurityController.OperationResult.SUCCESSFUL, controller.tlsWriteData(LOCK).blockingGet());
    }

    /** The key bound to the user's authentication: the vault stays sound while it waits for the user. */
    @Test
    public void userBoundKeyWaitsForTheUsersAuthentication() {
        // Built without controller(), so provisioning runs with true and the default handshake
        // timeout.
        SecurityController controller = SecurityFactory.INSTANCE.getSecurityController(new SecurityFactory.Config(context));
        assertEquals(SecurityController.InitResult.SUCCESSFUL, controller.initProvider(true).blockingGet());
        // getPublicKey(false) returns the key the peer is given below, and the online flag is then
        // cleared, the opposite of the other tests' pairing.
        byte[] userKey = Base64.decode(controller.getPublicKey(false).blockingGet(), Base64.DEFAULT);
        assertEquals(KeyVault.State.VALID, controller.checkVaultState().blockingGet());

        VirtualKeyPrivate vk = virtualKey(vehicle);
        vk.setFlagClientDevicePublicKeyOnline(false);
        VehiclePeer peer = peer(spki -> Arrays.equals(spki, userKey));
        try {
            // With no user authentication recorded by the stub, the attempt fails. Catching
            // UserNotAuthenticatedException compiles only because it is unchecked, so blockingGet
            // throws it unwrapped.
            controller.startDesfireAuthentication(desfire(peer), vk, new byte[]{1}).timeout(10, TimeUnit.SECONDS).blockingGet();
            fail();
        } catch (UserNotAuthenticatedException expected) {
        }
        // Marks the user authenticated in the stub; the same request then completes.
        AndroidKeyStoreProvider.userAuthenticated();
        assertEquals(DesfireResult.AuthState.AUTHENTICATION_COMPLETED, controller.startDesfireAuthentication(desfire(peer), vk,
                new byte[]{1}).timeout(10, TimeUnit.SECONDS).blockingGet().getState());
    }

    @Test
    public void handshakeIsRefusedForAWrongKey() throws Exception {
        SecurityController controller = controller();
        // the vehicle does not know this client
        assertEquals(SecurityController.SessionResult.TLS_ALERT,
                controller.openSession(new Link(peer(spki -> false), 0), virtualKey(vehicle), true).blockingGet());
        // the key names another vehicle than the one answering
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        // The peer accepts any client, but the key carries a fresh public key the peer's private
        // key does not match, so the result is INVALID_KEY.
        assertEquals(SecurityController.SessionResult.INVALID_KEY, controller.openSession(new Link(peer(spki -> true), 0),
                virtualKey(generator.generateKeyPair()), true).blockingGet());
    }

    @Test
    public void handshakeTimesOut() {
        VehiclePeer peer = peer(spki -> true);
        SecurityController once = controller(new SecurityFactory.Config(context).setTlsHandshakeTimeout(1, TimeUnit.SECONDS));
        // Integer.MAX_VALUE drops every write, so the vehicle never answers.
        Link lost = new Link(peer, Integer.MAX_VALUE);
        try {
            once.openSession(lost, virtualKey(vehicle), true).blockingGet();
            fail();
        } catch (RuntimeException e) {
            // blockingGet wraps the checked TimeoutException in a RuntimeException, so the test
            // looks at the cause.
            assertTrue(e.getCause() instanceof TimeoutException);
        }
        // Exactly one write was made: the controller waits out its timeout without resending.
        assertEquals(1, lost.writes.get());
    }

    @Test
    public void corruptedVaultIsReportedUntilReset() throws Exception {
        SecurityController controller = controller();
        byte[] publicKey = publicKey(controller);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // load(null) is required before the store's entries can be read or deleted.
        keyStore.load(null);
        // Removing the vault's entry behind the controller's back is what the controller then
        // reports as CORRUPTED.
        keyStore.deleteEntry("tee-protected");
        assertEquals(KeyVault.State.CORRUPTED, controller.checkVaultState().blockingGet());

        // a new vault key cannot unwrap what the lost one wrapped
        controller.initProvider(false).onErrorReturnItem(SecurityController.InitResult.ERROR_NOT_HARDWARE_BACKED).blockingGet();
        // The vault is VALID again, yet the stored key pair, wrapped under the deleted entry, can
        // no longer be read.
        assertEquals(KeyVault.State.VALID, controller.checkVaultState().blockingGet());
        try {
            controller.getPublicKey(true).blockingGet();
            fail();
        } catch (CorruptedKeystoreException expected) {
        }

        // the reset clears the vault, and the library provisions it again
        controller.reset();
        // Neither vault alias is left after reset.
        assertFalse(keyStore.containsAlias("tee-protected") || keyStore.containsAlias("tee-user-protected"));
        assertEquals(SecurityController.InitResult.SUCCESSFUL, controller.initProvider(false).blockingGet());
        // The controller provisions successfully again, and the new key differs from the lost one.
        assertFalse(Arrays.equals(publicKey, publicKey(controller)));
    }
}
