/*
 * Drives the repositories that RepositoryFactory hands out, for virtual keys, ECU messages, ECU
 * commands and RTC sync, end to end against a KaasBackend started before each test. setUp opens a
 * session with a fresh EC public key and points the shared REST API at the URL and credentials the
 * backend returns. Each test then blocks through the io() helpers, which subscribe on
 * Schedulers.io(), while error() collects the first failure without throwing. Some tests change
 * the REST API's base URL or credentials on the shared factory; setUp sets both again before the
 * next test.
 */
package com.solraria.kaas.core.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;

import backend.KaasBackend;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.TestSubscriber;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The repository layer as RepositoryFactory builds it, against the test backend on loopback.
 * Calls run on an I/O thread, as the SDK's use cases do (Room refuses the main thread).
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoryFactoryTest {

    private KaasBackend backend;
    private RepositoryFactory factory;
    /**
     * Kept so a test can point the REST API at an unreachable address and then restore the
     * backend's URL.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        backend = KaasBackend.start(0);
        // INSTANCE is one shared object, so settings applied to it persist between tests unless
        // setUp applies them again, as it does below.
        factory = RepositoryFactory.INSTANCE;
        // BODY logging sends request and response bodies through the logger, which is what the '%'
        // case in the virtual key test passes through.
        factory.init(new RepositoryFactory.Config(RuntimeEnvironment.getApplication())
                .setHttpLoggingLevel(HttpLogLevel.BODY).setCallTimeout(5, TimeUnit.SECONDS));
        // What OpenSession does with the integrator's session token
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // A 256-bit EC key pair; only its X.509-encoded public key is sent.
        generator.initialize(256);
        JsonObject request = new JsonObject();
        request.addProperty("publicKey", Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        request.addProperty("userAuthentication", false);
        // The session request is the JSON object Base64-encoded after a "1$" prefix, e.g. "1$"
        // followed by the encoded {"publicKey":…,"userAuthentication":false}.
        String token = backend.openSession("1$" + Base64.getEncoder().encodeToString(request.toString().getBytes(StandardCharsets.UTF_8)));
        // substring(2) drops the token's two-character prefix; the rest is Base64 JSON whose
        // clearTextMessage object holds url, apiKey and secretKey.
        JsonObject response = JsonParser.parseString(new String(Base64.getDecoder().decode(token.substring(2)), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("clearTextMessage");
        url = "https://" + response.get("url").getAsString();
        factory.getRestApi().baseUrl(url);
        factory.getRestApi().setAuthentication(response.get("apiKey").getAsString(), response.get("secretKey").getAsString());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void virtualKeysAreListedCreatedUpdatedRevokedAndCached() throws Exception {
        VirtualKeyRepository keys = factory.getVirtualKeyRepository();
        // subscribeOn moves the subscription and its database reads to the I/O thread; the same
        // Flowable is subscribed to twice below.
        Flowable<List<VirtualKeyPrivate>> list = keys.getVirtualKeys().subscribeOn(Schedulers.io());
        TestSubscriber<List<VirtualKeyPrivate>> first = list.test();
        // A backend started fresh for this test holds no keys, so the first emission is an empty
        // list.
        assertEquals(0, first.awaitCount(1).values().get(0).size());

        // The same instant the create() helper uses, so the stored interval start can be compared
        // exactly.
        DateTime start = new DateTime(1700000000000L);
        VirtualKeyPrivate created = io(keys.createVirtualKey(create("sd-1", "CAR-1")));
        assertEquals("CAR-1", created.getBluetoothName());
        assertEquals(ModuleType.RABBIT, created.getSharedDeviceModuleType());
        assertEquals(start, created.getIntervalStartDate());
        assertNotNull(created.getSharedDevicePublicKey());
        // Public key and middleware signature are not in the request, so non-null values show the
        // backend's response was stored.
        assertNotNull(created.getSignatureMiddleware());

        // The Room table re-emits to the live list, and a second subscriber gets the cached list
        assertEquals(created.getId(), first.awaitCount(2).values().get(1).get(0).getId());
        // A second subscription to the same Flowable gets the created key in its very first
        // emission, without another create.
        assertEquals(created.getId(), list.test().awaitCount(1).values().get(0).get(0).getId());
        assertEquals(created.getId(), io(keys.getVirtualKey(created.getId(), true)).getId());

        // The update carries the version just read; the new values are two days of validity, 5
        // actions, "LOCK" and the online flag true, each read back below.
        VirtualKeyPrivate updated = io(keys.updateVirtualKey(new UpdateVirtualKeyJsonRequest.Builder(created.getId(),
                created.getVersion(), start, start.plusDays(2), 5, "LOCK", true).build()));
        assertTrue(updated.getVersion() > created.getVersion());
        // getVirtualKey(id) returns a list, here of one key, with the updated action count.
        assertEquals(5, io(keys.getVirtualKey(created.getId())).get(0).getClientDeviceNumberOfActionsAllowed());
        assertTrue(io(keys.getVirtualKey(created.getId(), false)).isFlagClientDevicePublicKeyOnline());

        // Revocation reports SUCCESSFUL; the listing that follows is what removes the key locally.
        assertEquals(VirtualKeyRevocationResult.SUCCESSFUL,
                io(keys.revokeVirtualKey(new RevokeVirtualKeyJsonRequest.Builder(created.getId()).build())));
        // The next listing drops the revoked key from the local database
        assertEquals(0, io(keys.getVirtualKeys().firstOrError()).size());
        assertEquals(0, io(keys.getVirtualKey(created.getId())).size());

        // a logged body with a '%' that starts no escape
        VirtualKeyPrivate other = io(keys.createVirtualKey(create("sd-2", "CAR 100%")));
        // The key with a space and '%' in its name is stored like any other: one local entry.
        assertEquals(1, io(keys.getVirtualKey(other.getId())).size());
        // evictAll runs inside a blocking Completable on the I/O thread; after it the local lookup
        // is empty.
        io(keys::evictAll);
        assertEquals(0, io(keys.getVirtualKey(other.getId())).size());
        // Ends the live subscription opened at the start of this test.
        first.dispose();
    }

    @Test
    public void ecuMessagesAreFetchedForSeveralSharedDevicesAndKeptForOne() throws Exception {
        // Both keys must exist so the backend has shared devices sd-a and sd-b to send messages
        // for.
        io(factory.getVirtualKeyRepository().createVirtualKey(create("sd-a", "CAR-A")));
        io(factory.getVirtualKeyRepository().createVirtualKey(create("sd-b", "CAR-B")));
        EcuMessageRepository messages = factory.getEcuMessageRepository();

        // One call with both device ids; the loop checks both devices appear and counts sd-a's
        // messages for the local check below.
        List<EcuMessagePrivate> both = io(messages.getEcuMessages(Arrays.asList("sd-a", "sd-b")));
        HashSet<String> devices = new HashSet<>();
        int ofA = 0;
        for (EcuMessagePrivate message : both) {
            devices.add(message.getSharedDeviceId());
            assertNotNull(message.getEncodedMessage());
            ofA += message.getSharedDeviceId().equals("sd-a") ? 1 : 0;
        }
        assertEquals(new HashSet<>(Arrays.asList("sd-a", "sd-b")), devices);

        // One shared device's messages come from the local database
        List<EcuMessagePrivate> onlyA = messages.getEcuMessages("sd-a").subscribeOn(Schedulers.io()).blockingFirst();
        // The sd-a count read from the local database matches the count in the combined fetch, so
        // that fetch stored every sd-a message it returned.
        assertEquals(ofA, onlyA.size());
        assertEquals("sd-a", onlyA.get(0).getSharedDeviceId());
        io(messages::evictAll);
        // After evictAll the local read for sd-a emits an empty list.
        assertEquals(0, messages.getEcuMessages("sd-a").subscribeOn(Schedulers.io()).blockingFirst().size());
    }

    @Test
    public void ecuCommandsAreSentAndClearedOnceSentOrRejected() throws Exception {
        // The key registers sd-c on the backend under the vehicle name CAR-C, whose received
        // commands are read back below.
        io(factory.getVirtualKeyRepository().createVirtualKey(create("sd-c", "CAR-C")));
        EcuCommandRepository commands = factory.getEcuCommandRepository();

        // true means at least one command reached the backend; the vehicle's log then holds
        // exactly "AQID".
        assertTrue(io(commands.sendEcuCommands(Collections.singletonList(command("sd-c", "AQID")))));
        assertEquals(Collections.singletonList("AQID"), KaasBackend.vehicle("CAR-C").ecuCommands());
        // Nothing left queued: an empty send sends nothing
        assertFalse(io(commands.sendEcuCommands(Collections.<EcuCommandPrivate>emptyList())));

        // A command the backend rejects is dropped; the good one of the batch still gets through
        assertTrue(io(commands.sendEcuCommands(Arrays.asList(command("sd-unknown", "BAQ="), command("sd-c", "BQY=")))));
        assertEquals(Arrays.asList("AQID", "BQY="), KaasBackend.vehicle("CAR-C").ecuCommands());
        // The rejected command is not retried: the next empty send finds nothing queued.
        assertFalse(io(commands.sendEcuCommands(Collections.<EcuCommandPrivate>emptyList())));

        // A command the network did not carry stays queued and goes, once, with the next batch
        factory.getRestApi().baseUrl("https://127.0.0.1:1");
        assertEquals(NetworkConnectionException.class, error(commands.sendEcuCommands(Collections.singletonList(command("sd-c", "Bgc=")))).getClass());
        factory.getRestApi().baseUrl(url);
        // This send carries the queued "Bgc=" together with "Bwg=", and the log shows them in that
        // order after the earlier two.
        assertTrue(io(commands.sendEcuCommands(Collections.singletonList(command("sd-c", "Bwg=")))));
        // false confirms the retried command is no longer queued, so it went exactly once.
        assertFalse(io(commands.sendEcuCommands(Collections.<EcuCommandPrivate>emptyList())));
        assertEquals(Arrays.asList("AQID", "BQY=", "Bgc=", "Bwg="), KaasBackend.vehicle("CAR-C").ecuCommands());
    }

    @Test
    public void rtcSyncIsFetched() throws Exception {
        // The key registers sd-r on the backend; the RTC sync request names that device, and the
        // answer's message belongs to it.
        io(factory.getVirtualKeyRepository().createVirtualKey(create("sd-r", "CAR-R")));
        RtcSyncPrivate sync = io(factory.getRtcSyncRepository().getRtcSync(new RtcSyncJsonRequest.Builder("AAECAw==", "sd-r").build()));
        assertEquals("sd-r", sync.getEcuMessagePrivate().getSharedDeviceId());
        assertNotNull(sync.getEcuMessagePrivate().getEncodedMessage());
    }

    @Test
    public void backendErrorsReachTheCallerAsTheirExceptions() throws Exception {
        VirtualKeyRepository keys = factory.getVirtualKeyRepository();
        // Another 4xx: an unknown key
        assertEquals(ApiException.class, error(keys.updateVirtualKey(new UpdateVirtualKeyJsonRequest.Builder("vk-none",
                1, DateTime.now(), DateTime.now(), 1, "LOCK", false).build())).getClass());

        // Credentials the backend never issued turn the next call into ApiUnauthorizedException
        // rather than a generic ApiException.
        factory.getRestApi().setAuthentication("not-issued", "not-issued");
        assertEquals(ApiUnauthorizedException.class, error(keys.getVirtualKeys().firstOrError()).getClass());

        // With the backend stopped, the same call fails at the connection; tearDown calls stop
        // again afterwards.
        backend.stop();
        assertEquals(NetworkConnectionException.class, error(keys.getVirtualKeys().firstOrError()).getClass());
    }

    /**
     * Every key it builds is a RABBIT key valid for one day from the fixed start, with 3 actions
     * "LOCK,UNLOCK" and the online flag false.
     */
    private static CreateVirtualKeyJsonRequest create(String sharedDeviceId, String bluetoothName) {
        DateTime start = new DateTime(1700000000000L);
        return new CreateVirtualKeyJsonRequest.Builder(sharedDeviceId, bluetoothName, ModuleType.RABBIT,
                start, start.plusDays(1), 3, "LOCK,UNLOCK", false).build();
    }

    private static EcuCommandPrivate command(String sharedDeviceId, String encodedCommand) {
        EcuCommandPrivate command = new EcuCommandPrivate();
        command.setSharedDeviceId(sharedDeviceId);
        command.setEncodedCommand(encodedCommand);
        return command;
    }

    private static <T> T io(Single<T> single) {
        // blockingGet returns the value or rethrows the error, so any repository failure fails the
        // calling test at this point.
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    private static void io(Action action) {
        // Wraps a void repository call such as evictAll so it too runs off the test thread and
        // blocks until done.
        Completable.fromAction(action).subscribeOn(Schedulers.io()).blockingAwait();
    }

    private static Throwable error(Single<?> single) throws InterruptedException {
        // await() waits for the terminal event; errors().get(0) then returns the error, and a
        // Single that succeeds instead leaves the list empty, so get(0) throws and the test fails.
        return single.subscribeOn(Schedulers.io()).test().await().errors().get(0);
    }
}
