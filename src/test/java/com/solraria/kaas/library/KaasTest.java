/*
 * Drives the KAAS singleton end to end under Robolectric. Each test calls
 * AndroidKeyStoreProvider.install(), starts a local HTTPS backend on a free port, switches the
 * emulated Bluetooth adapter on, and initialises KAAS.shared with a logger tree that copies every
 * log line into a list the tests search. A session is opened by handing the SDK's request token to
 * the backend's openSession and passing its answer back. Keys are then created, selected and used
 * for scan, connect, commands and vehicle data. tearDown clears the singleton before stopping the
 * backend, so each test starts from an uninitialised SDK; tests that need other init options clear
 * and re-initialise it themselves.
 */
package com.solraria.kaas.library;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solraria.kaas.ble.exception.BleException;
import com.solraria.kaas.core.security.exception.SecurityException;
import com.solraria.kaas.library.exception.AlreadyInitializedException;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.NotInitializedException;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.push.PushMessage;
import com.solraria.kaas.logging.Plop;
import com.solraria.kaas.stubs.keystore.AndroidKeyStoreProvider;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import backend.KaasBackend;
import io.reactivex.Flowable;
import io.reactivex.subscribers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every public KAAS job through {@code KAAS.shared}, against the backend, key store and BLE
 * stand-ins, started as an app on an emulator would start it.
 */
@RunWith(RobolectricTestRunner.class)
public class KaasTest {
    /**
     * The Robolectric application, used for init and to reach the Bluetooth adapter and send
     * broadcasts.
     */
    private Application app;
    /**
     * Started fresh for every test and stopped in tearDown after KAAS is cleared.
     */
    private KaasBackend backend;
    /** The lines the SDK logs to the tree given at init. */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        backend = KaasBackend.start(0);
        app = RuntimeEnvironment.getApplication();
        // The adapter is on before init, so the bluetooth-state test sees READY as its first
        // value.
        switchBluetooth(true);
        // allowRunOnSimulator lets init pass under Robolectric;
        // startWithoutAllowFlagsFailsTheSafetyCheck shows what happens without it.
        KAAS.shared.init(new KAAS.Config(app).allowRunOnSimulator().setLogger(new Plop.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Stored as "tag: message", so
                // pushTokenReachesTheBackendAndANotificationSyncsTheKeys can match the tag with
                // startsWith and the message with endsWith.
                lines.add(tag + ": " + message);
            }
        }));
    }

    @After
    public void tearDown() throws Exception {
        // Clearing first leaves the singleton uninitialised, so the next setUp's init does not
        // throw AlreadyInitializedException.
        KAAS.shared.clear();
        backend.stop();
    }

    @Test
    public void sessionTokenOpensAndClosesTheSession() throws Throwable {
        SessionRequest request = KAAS.shared.createSessionRequestToken().sync();
        // The token is "1$" followed by base64 JSON; decode relies on that two-character prefix.
        assertTrue(request.getToken().startsWith("1$"));
        JsonObject json = decode(request.getToken());
        // No controller was given at init and the no-argument call was used, so the token must say
        // userAuthentication is false.
        assertFalse(json.get("userAuthentication").getAsBoolean());
        assertTrue(json.has("pushToken"));
        // publicKey must parse as an X.509 EC public key, or generatePublic throws and fails the
        // test.
        KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(json.get("publicKey").getAsString())));

        // A token with the right prefix that the backend did not issue is refused with
        // INVALID_SESSION_RESPONSE_TOKEN and leaves no session open.
        assertEquals(OpenSessionResult.INVALID_SESSION_RESPONSE_TOKEN, KAAS.shared.openSession(new SessionResponse("1$e30=")).sync());
        assertFalse(KAAS.shared.isSessionOpened());
        // The backend's answer to the same request token opens the session.
        assertEquals(OpenSessionResult.SUCCESSFUL,
                KAAS.shared.openSession(new SessionResponse(backend.openSession(request.getToken()))).sync());
        assertTrue(KAAS.shared.isSessionOpened());

        // closeSession answers true, and isSessionOpened reads false afterwards.
        assertTrue(KAAS.shared.closeSession().sync());
        assertFalse(KAAS.shared.isSessionOpened());
    }

    @Test
    public void changeUrlToABackendThatDidNotIssueTheCredentialsClosesTheSession() throws Throwable {
        openSession();
        // A second backend has its own sessions map, so the API key and secret issued by the first
        // are unknown there and it answers 401.
        KaasBackend other = KaasBackend.start(0);
        try {
            // The test expects the failure on the first call that reaches the new URL, surfaced as
            // SessionClosedException with the session closed.
            KAAS.shared.changeUrl("https://" + other.url());
            KAAS.shared.getVirtualKeys().reactivex().blockingFirst();
            fail();
        } catch (SessionClosedException expected) {
            assertFalse(KAAS.shared.isSessionOpened());
        } finally {
            // Stopped in finally, so its server threads and its entry in the backend's live list
            // go away even when the assertions fail.
            other.stop();
        }
    }

    @Test
    public void virtualKeysAreCreatedListedUpdatedSelectedAndRevoked() throws Throwable {
        openSession();
        // RABBIT is one of the module types the backend accepts; this overload sets the
        // client-device-key flag to true.
        VirtualKey key = createKey("RABBIT");
        assertTrue(ids(KAAS.shared.getVirtualKeys().reactivex().blockingFirst()).contains(key.getId()));

        // The end date is three days ahead with milliseconds zeroed, and the assertion below
        // compares exact milliseconds.
        DateTime end = new DateTime().plusDays(3).withMillisOfSecond(0);
        // The request passes a version one above the current one; the backend's updateKey raises
        // the version itself, whatever the body holds.
        VirtualKey updated = KAAS.shared.updateVirtualKey(new UpdateVirtualKeyRequest(key.getId(), null, key.getVersion() + 1,
                key.getValidityStartDate(), end, 5, "LOCK", true)).sync();
        assertEquals(end.getMillis(), updated.getValidityEndDate().getMillis());

        // selectVirtualKey answers the selected key, and getSelectedVirtualKey must return the
        // same id.
        assertEquals(key.getId(), KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest(key.getId())).sync().getId());
        assertEquals(key.getId(), KAAS.shared.getSelectedVirtualKey().sync().getId());
        // awaitCount(1) waits only for the first emitted result, SUCCESSFUL, not for the stream to
        // complete.
        KAAS.shared.connect(5, true).reactivex().test().awaitCount(1).assertValue(ConnectionResult.SUCCESSFUL);

        // The backend removes the key, drops it from the vehicle's client keys and queues a
        // REVOKE_KEY ECU message.
        assertEquals(RevokeVirtualKeyResult.OK, KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest(key.getId())).sync());
        // the listing drops the link of the selected key it no longer holds
        assertFalse(ids(KAAS.shared.getVirtualKeys().reactivex().blockingFirst()).contains(key.getId()));
        // The link to the revoked key's device, looked up by the key's Bluetooth name, must no
        // longer be connected.
        assertFalse(KAAS.shared.getKaasBleClient().getKaasDevice(key.getBluetoothName()).getConnectionState().isConnected());
        // With the selected key revoked, isConnected fails with VirtualKeyException rather than
        // answering false.
        try {
            KAAS.shared.isConnected().sync();
            fail();
        } catch (VirtualKeyException expected) {
        }

        // the vehicle no longer lets a revoked key in, and the refused link is dropped
        VirtualKey other = createKey("RABBIT");
        // The key is selected while still valid and then revoked, so the connect below uses a key
        // the vehicle no longer holds.
        selectKey(other);
        assertEquals(RevokeVirtualKeyResult.OK, KAAS.shared.revokeVirtualKey(new RevokeVirtualKeyRequest(other.getId())).sync());
        // The vehicle still advertises, so the scan reports VISIBLE.
        assertEquals(ScanResult.VISIBLE, KAAS.shared.scan(5).sync());
        // A refused connect is emitted as the AUTHENTICATION_FAILED value, not as an error.
        assertEquals(ConnectionResult.AUTHENTICATION_FAILED, KAAS.shared.connect(5, true).reactivex().blockingFirst());
        // Unlike after the first revocation, isConnected here answers false instead of throwing.
        assertFalse(KAAS.shared.isConnected().sync());
    }

    @Test
    public void keysNotSignedByTheSessionsBackendAreRefused() throws Throwable {
        // Opened by hand, so that one field of the backend's answer can be changed before the SDK
        // sees it.
        SessionRequest request = KAAS.shared.getSessionRequestToken().sync();
        JsonObject response = decode(backend.openSession(request.getToken()));
        KaasBackend other = KaasBackend.start(0);
        try {
            // Only backendPublicKey is swapped for the other backend's, so url, API key and secret
            // still work here, but the keys this backend signs will not verify against the key the
            // SDK is given.
            response.add("backendPublicKey", decode(other.openSession(request.getToken())).get("backendPublicKey"));
        } finally {
            // Stopped straight away; only its public key was needed.
            other.stop();
        }
        // Re-encoded in the same "1$" + base64 form the SDK accepts.
        String token = "1$" + Base64.getEncoder().encodeToString(response.toString().getBytes(StandardCharsets.UTF_8));
        // The session still opens, so the swapped key is not rejected at open time.
        assertEquals(OpenSessionResult.SUCCESSFUL, KAAS.shared.openSession(new SessionResponse(token)).sync());
        // Creating the key succeeds; the test expects the failure only when keys are listed, as a
        // SecurityException.
        createKey("RABBIT");
        try {
            KAAS.shared.getVirtualKeys().reactivex().blockingFirst();
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void vehicleOutOfRangeIsNotVisible() throws Throwable {
        openSession();
        selectKey(createKey("RABBIT"));
        // stop takes the backend out of the live list that KaasBackend.vehicle searches, and the
        // test expects the vehicle then to be out of range for a one-second scan.
        backend.stop();
        assertEquals(ScanResult.NOT_VISIBLE, KAAS.shared.scan(1).sync());
    }

    @Test
    public void vehicleIsScannedConnectedCommandedAndDisconnected() throws Throwable {
        openSession();
        selectKey(createKey("RABBIT"));
        assertEquals(ScanResult.VISIBLE, KAAS.shared.scan(5).sync());
        // connect() without arguments must also emit SUCCESSFUL first.
        KAAS.shared.connect().reactivex().test().awaitCount(1).assertValue(ConnectionResult.SUCCESSFUL);
        // the state follows the phone's adapter; with it off the link is gone and no scan or connect is made
        TestSubscriber<BluetoothState> bluetooth = KAAS.shared.bluetoothStateChanged().reactivex().test();
        // The first value is the current state, READY here, before any change.
        bluetooth.awaitCount(1);
        // switchBluetooth idles the main looper, so the SDK has received the change before the
        // next await.
        switchBluetooth(false);
        bluetooth.awaitCount(2);
        // The link does not survive the adapter going off.
        assertFalse(KAAS.shared.isConnected().sync());
        // awaitDone bounds the wait: scan and connect must end with BleException while the adapter
        // is off.
        KAAS.shared.scan(5).reactivex().test().awaitDone(10, TimeUnit.SECONDS).assertError(BleException.class);
        KAAS.shared.connect().reactivex().test().awaitDone(10, TimeUnit.SECONDS).assertError(BleException.class);
        switchBluetooth(true);
        // The three values are checked in order: initial state, off, on again.
        bluetooth.awaitCount(3).assertValues(BluetoothState.READY, BluetoothState.BLUETOOTH_NOT_ENABLED, BluetoothState.READY);
        bluetooth.dispose();
        // Once the adapter is back on, scanning works again.
        assertEquals(ScanResult.VISIBLE, KAAS.shared.scan(5).sync());
        TestSubscriber<BleConnectionState> states = KAAS.shared.connectionStateChanged().reactivex().test();
        // the current state comes before the stream follows the changes: give it time to
        states.awaitCount(1);
        Thread.sleep(500);

        // The connection stream subscribes only after the state stream has delivered its current
        // value.
        TestSubscriber<ConnectionResult> connection = KAAS.shared.connect().reactivex().test();
        connection.awaitCount(1);
        connection.assertValue(ConnectionResult.SUCCESSFUL);
        assertTrue(KAAS.shared.isConnected().sync());

        // UNLOCK followed by a read of DOORS_LOCK_STATUS must show the front-left door UNLOCKED;
        // the LOCK below must reverse it, so the order of these steps matters.
        assertEquals(CommandResult.SUCCESSFUL, KAAS.shared.sendCommand(Command.UNLOCK).sync());
        assertEquals(VehicleDataResponse.DoorLockState.UNLOCKED,
                KAAS.shared.getVehicleData(DataItem.DOORS_LOCK_STATUS).sync().doorsLockStatus.getDoorFrontLeft());
        assertEquals(CommandResult.SUCCESSFUL, KAAS.shared.sendCommand(Command.LOCK, 5).sync());
        assertEquals(VehicleDataResponse.DoorLockState.LOCKED,
                KAAS.shared.getVehicleData(DataItem.DOORS_LOCK_STATUS).sync().doorsLockStatus.getDoorFrontLeft());

        // disconnect answers true and the link reads as down right away.
        assertTrue(KAAS.shared.disconnect().sync());
        assertFalse(KAAS.shared.isConnected().sync());
        // At least three states are awaited (the initial one, CONNECTED, DISCONNECTED); other
        // states may appear in between, so the check uses contains and the last value rather than
        // an exact list.
        states.awaitCount(3);
        assertTrue(states.values().contains(BleConnectionState.CONNECTED));
        assertEquals(BleConnectionState.DISCONNECTED, states.values().get(states.valueCount() - 1));
    }

    @Test
    public void vehicleDataIsDiscoveredReadAndObserved() throws Throwable {
        openSession();
        selectKey(createKey("RABBIT"));
        // not scanned yet
        KAAS.shared.discoverVehicleData().reactivex().test().awaitDone(10, TimeUnit.SECONDS).assertError(KaaSBleException.class);
        // Connecting brings the link up, after which discovery is expected to succeed.
        KAAS.shared.connect(10, true).reactivex().test().awaitCount(1).assertValue(ConnectionResult.SUCCESSFUL);

        // Discovery must list at least the door lock item.
        assertTrue(KAAS.shared.discoverVehicleData().sync().contains(Item.ITEM_DOORS_LOCK_STATUS));
        SynthesisRequest read = new SynthesisRequest();
        // Items are added by their numeric value from getValue().
        read.addItem(Item.ITEM_FUELLEVEL.getValue());
        SynthesisResponse fuel = KAAS.shared.readRawVehicleData(read).sync();
        // The response maps each Item to a list of entries; the first fuel-level entry must carry
        // a Float.
        assertTrue(fuel.getSynthesisResponseItems().get(Item.ITEM_FUELLEVEL).get(0).getValue() instanceof Float);

        SynthesisChangedRequest changes = new SynthesisChangedRequest();
        changes.addItem(Item.ITEM_DOORS_LOCK_STATUS.getValue());
        TestSubscriber<SynthesisResponse> changed = KAAS.shared.vehicleDataChanged(changes).reactivex().test();
        // The pause after subscribing lets the subscription take effect before UNLOCK changes the
        // lock status.
        Thread.sleep(500);
        assertEquals(CommandResult.SUCCESSFUL, KAAS.shared.sendCommand(Command.UNLOCK).sync());
        changed.awaitCount(1);
        // The first change event must include the door lock item.
        assertTrue(changed.values().get(0).getSynthesisResponseItems().containsKey(Item.ITEM_DOORS_LOCK_STATUS));
        changed.dispose();
    }

    /**
     * With user authentication on, a key whose flag is off is used through the key that needs the
     * user's authentication: the app's controller is asked; a refusal ends the connect.
     */
    @Test
    public void userAuthenticationIsAskedForAKeyBoundToIt() throws Throwable {
        // setUp's init has no authentication controller, which user authentication needs, so the
        // SDK is cleared and initialised again with one.
        KAAS.shared.clear();
        // asked counts the controller's requests; accept decides whether the user says yes.
        AtomicInteger asked = new AtomicInteger();
        AtomicBoolean accept = new AtomicBoolean();
        KAAS.shared.init(new KAAS.Config(app).allowRunOnSimulator().userAuthenticationController(new UserAuthenticationController() {
            @Override
            public Flowable<Boolean> requestUserAuthentication() {
                asked.incrementAndGet();
                if (accept.get()) {
                    // On acceptance the key store provider is told the user authenticated before
                    // true is returned.
                    AndroidKeyStoreProvider.userAuthenticated();
                }
                return Flowable.just(accept.get());
            }

            @Override
            public void requestCancelAuthentication() {
            }
        }));
        openSession();
        // With false the key's flag is off, so the backend's createKey gives the vehicle the
        // session's user-authentication key when there is one.
        selectKey(createKey("RABBIT", false));
        // The controller answers false, so the connect ends with UserNotAuthenticatedException
        // instead of a result.
        KAAS.shared.connect(5, true).reactivex().test().awaitDone(10, TimeUnit.SECONDS)
                .assertError(com.solraria.kaas.core.security.exception.UserNotAuthenticatedException.class);
        // The refused attempt asked exactly once.
        assertEquals(1, asked.get());
        assertFalse(KAAS.shared.isConnected().sync());

        accept.set(true);
        // With accept on, the second connect asks again (count 2) and succeeds.
        KAAS.shared.connect(5, true).reactivex().test().awaitCount(1).assertValue(ConnectionResult.SUCCESSFUL);
        assertEquals(2, asked.get());
        // A command then succeeds over the link opened after authentication.
        assertEquals(CommandResult.SUCCESSFUL, KAAS.shared.sendCommand(Command.UNLOCK).sync());
    }

    @Test
    public void pushTokenReachesTheBackendAndANotificationSyncsTheKeys() throws Throwable {
        openSession();
        // lines.toString() is the failure message, so the collected log shows when the check
        // fails.
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.startsWith("OpenSession: Success.")));
        // The test expects true once the token has been handed over.
        assertTrue(KAAS.shared.onTokenRefresh("push-token").sync());
        // An empty PushMessage is enough to trigger the key sync.
        KAAS.shared.onNotificationReceive(new PushMessage());
        long deadline = System.currentTimeMillis() + 10000;
        // The sync runs in the background after onNotificationReceive returns, so the log is
        // polled every 20 ms for up to 10 seconds.
        while (!lines.stream().anyMatch(line -> line.endsWith("Synchronized keys done.")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.endsWith("Synchronized keys done.")));
    }

    /** The Callable every job is run through: one run at a time, cancel, and async delivery. */
    @Test
    public void callablesRunOnceAtATimeAreCancelledAndDeliverToCallbacks() throws Throwable {
        openSession();
        Callable<BluetoothState, Flowable<BluetoothState>> bluetooth = KAAS.shared.bluetoothStateChanged();
        // A Callable is PENDING until something subscribes to it.
        assertEquals(Callable.State.PENDING, bluetooth.getState());
        bluetooth.reactivex().test().awaitCount(1);
        // It becomes RUNNING once the stream has delivered a value.
        assertEquals(Callable.State.RUNNING, bluetooth.getState());
        try {
            // A second reactivex() on the same Callable throws IllegalStateException: each
            // Callable runs only once.
            bluetooth.reactivex();
            fail();
        } catch (IllegalStateException expected) {
        }
        // Cancelling moves the Callable to COMPLETED.
        bluetooth.cancel();
        assertEquals(Callable.State.COMPLETED, bluetooth.getState());

        BlockingQueue<Object> delivered = new LinkedBlockingQueue<>();
        // async delivers through the callback, possibly on another thread, so results pass through
        // a blocking queue the test polls for up to 10 seconds.
        KAAS.shared.isConnected().async(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                delivered.add(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                delivered.add(throwable);
            }
        });
        // No key was selected in this test, so onFailure receives NoSelectedVirtualKeyException.
        assertTrue(delivered.poll(10, TimeUnit.SECONDS) instanceof NoSelectedVirtualKeyException);
    }

    @Test
    public void callsFollowTheErrorRules() throws Throwable {
        try {
            // A second init without clear() throws AlreadyInitializedException.
            KAAS.shared.init(new KAAS.Config(app).allowRunOnSimulator());
            fail();
        } catch (AlreadyInitializedException expected) {
        }
        try {
            // A null request is refused at call time, before any Callable is returned.
            KAAS.shared.selectVirtualKey(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // No session is open in this test, so sendCommand fails with SessionClosedException at
            // sync().
            KAAS.shared.sendCommand(Command.LOCK).sync();
            fail();
        } catch (SessionClosedException expected) {
        }
        // user authentication needs a controller given at init
        try {
            // No controller was given at init, so asking for a token with user authentication
            // throws straight away.
            KAAS.shared.createSessionRequestToken(true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Taken before clear(), because once cleared the SDK throws NotInitializedException on
        // every call shown here.
        ExecutorService safetyChecks = KAAS.shared.getCancelableThreadsExecutor();
        KAAS.shared.clear();
        // clear() shuts this executor down.
        assertTrue(safetyChecks.isShutdown());
        try {
            KAAS.shared.isSessionOpened();
            fail();
        } catch (NotInitializedException expected) {
        }
        // a start again after clear() is a first start
        KAAS.shared.init(new KAAS.Config(app).allowRunOnSimulator());
    }

    /**
     * Without the allow flags the detectors find the emulator: the session is closed and the
     * process end is posted to the main looper, which the test leaves unrun.
     */
    @Test
    public void startWithoutAllowFlagsFailsTheSafetyCheck() throws Throwable {
        // A session is opened first, so the test can see that the failed check closes it.
        openSession();
        KAAS.shared.clear();
        // init with only the application, without allowRunOnSimulator.
        KAAS.shared.init(app);
        long deadline = System.currentTimeMillis() + 10000;
        // Waits, checking every 20 ms for up to 10 seconds, until something is posted to the main
        // looper; the posted task is never run.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        // The session opened above is closed by the failed check.
        assertFalse(KAAS.shared.isSessionOpened());
    }

    /** Switches the adapter as the user would, and the system tells the apps. */
    private void switchBluetooth(boolean on) {
        // The adapter comes from BluetoothManager, as an app would get it.
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The switch must be accepted, or the test fails here.
        assertTrue(on ? adapter.enable() : adapter.disable());
        // The broadcast carries EXTRA_STATE STATE_ON or STATE_OFF, the form that receivers of
        // ACTION_STATE_CHANGED read.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        // idle() runs what the broadcast queued on the main looper, so receivers have already run
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The request token goes to the backend's openSession in-process, not over HTTP, and the
     * answer goes back to the SDK, which then uses that session's API key and secret.
     */
    private void openSession() throws Throwable {
        SessionRequest request = KAAS.shared.getSessionRequestToken().sync();
        assertEquals(OpenSessionResult.SUCCESSFUL,
                KAAS.shared.openSession(new SessionResponse(backend.openSession(request.getToken()))).sync());
    }

    /**
     * Drops the two-character "1$" prefix and parses the base64 rest as a JSON object; a token in
     * any other form throws.
     */
    private static JsonObject decode(String token) {
        return JsonParser.parseString(new String(Base64.getDecoder().decode(token.substring(2)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * Defaults the flag to true, the client device key.
     */
    private static VirtualKey createKey(String moduleType) throws Throwable {
        return createKey(moduleType, true);
    }

    private static VirtualKey createKey(String moduleType, boolean clientDeviceKey) throws Throwable {
        // An 8-character slice of a random UUID makes both names new on each call, so keys in one
        // test don't share a vehicle.
        String vehicle = UUID.randomUUID().toString().substring(0, 8);
        // Validity runs from an hour ago to a day ahead, so the key is valid at once.
        return KAAS.shared.createVirtualKey(new CreateVirtualKeyRequest("device-" + vehicle, "car-" + vehicle, moduleType,
                new DateTime().minusHours(1), new DateTime().plusDays(1), 10, "LOCK,UNLOCK", clientDeviceKey)).sync();
    }

    private static void selectKey(VirtualKey key) throws Throwable {
        // Builds the request from the key itself, unlike the id form used in the first key test.
        KAAS.shared.selectVirtualKey(new SelectVirtualKeyRequest(key)).sync();
    }

    /**
     * Maps keys to their ids, so contains() compares ids rather than VirtualKey objects.
     */
    private static List<String> ids(List<VirtualKey> keys) {
        List<String> ids = new java.util.ArrayList<>();
        for (VirtualKey key : keys) {
            ids.add(key.getId());
        }
        return ids;
    }
}
