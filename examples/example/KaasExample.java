/*
 * Runs one end-to-end pass over the SDK in a single JUnit test. A local backend is started, the
 * key store provider is installed, Bluetooth is switched on, and the shared KAAS instance is set
 * up with a lock-screen controller and a log filter. The SDK's session token is exchanged at the
 * backend, and the backend's answer opens the session. Key creation, selection, Bluetooth changes,
 * scanning, connecting, commands, data reads and key management then run in that order, each
 * printed by print. The finally block clears the SDK and stops the backend even when a step
 * throws.
 */
package example;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.push.PushMessage;
import com.solraria.kaas.logging.Plop;
import com.solraria.kaas.stubs.keystore.AndroidKeyStoreProvider;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.KaasBackend;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

/**
 * The app's part, run under Robolectric (the host here): starts the backend stand-in, opens a session
 * the way an integrator's app does, then walks the SDK's jobs through {@code KAAS.shared} and prints
 * each result. Run with {@code mvn -B -q -Pexample test}.
 */
@RunWith(RobolectricTestRunner.class)
public class KaasExample {

    @Test
    public void run() throws Throwable {
        KaasBackend backend = KaasBackend.start(0);
        // Installed before init and before any key is created, so the key store the SDK asks for
        // is already in place.
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        // The adapter starts enabled, so the first state read from bluetoothStateChanged further
        // down reflects the state left here.
        switchBluetooth(app, true);
        KAAS kaas = KAAS.shared;
        // Filled by the logger below with every SDK message that starts with "Synchronized keys".
        // Polled after the push message to show that it caused a key sync.
        BlockingQueue<String> keySyncs = new LinkedBlockingQueue<>();
        // The app's part of user authentication: here the user always passes the lock-screen prompt,
        // which the key store stand-in is told of.
        UserAuthenticationController lockScreen = new UserAuthenticationController() {
            @Override
            public Flowable<Boolean> requestUserAuthentication() {
                print("requestUserAuthentication", "asked, the user authenticates");
                // The key store provider is told that authentication took place before success is
                // reported, so a key that needs it can be used straight after.
                AndroidKeyStoreProvider.userAuthenticated();
                return Flowable.just(true);
            }

            // Nothing to cancel, since the prompt above answers at once.
            @Override
            public void requestCancelAuthentication() {
            }
        };
        try {
            kaas.init(new KAAS.Config(app).allowRunOnSimulator().userAuthenticationController(lockScreen).setLogger(new Plop.Tree() {
                @Override
                protected void log(int priority, String tag, String message, Throwable t) {
                    // Only the sync messages are queued, whatever their priority.
                    if (message.startsWith("Synchronized keys")) {
                        keySyncs.add(message);
                    }
                    // Only warnings and above are printed, and only the first line of each
                    // message.
                    if (priority >= Log.WARN) {
                        System.out.println("  [sdk] " + tag + ": " + message.split("\n")[0]);
                    }
                }
            }));

            // sync blocks until the SDK answers.
            SessionRequest request = kaas.getSessionRequestToken().sync();
            // Prints only the first 24 characters. A token shorter than that would make substring
            // throw StringIndexOutOfBoundsException.
            print("getSessionRequestToken", request.getToken().substring(0, 24) + "...");
            // The backend's answer to the SDK's token is what opens the session in the SDK.
            SessionResponse response = new SessionResponse(backend.openSession(request.getToken()));
            print("openSession", kaas.openSession(response).sync());
            print("isSessionOpened", kaas.isSessionOpened());

            DateTime now = DateTime.now();
            // Valid from a day ago, so the key is already in force when it is used below.
            VirtualKey car = kaas.createVirtualKey(new CreateVirtualKeyRequest("sd-car-1", "KAAS-CAR-1", "RABBIT",
                    now.minusDays(1), now.plusDays(30), 100, "LOCK,UNLOCK", true)).sync();
            print("createVirtualKey", car);
            VirtualKey van = kaas.createVirtualKey(new CreateVirtualKeyRequest("sd-van-2", "KAAS-VAN-2", "RABBIT",
                    now.minusDays(1), now.plusDays(7), 10, "UNLOCK", true)).sync();
            print("createVirtualKey", van);
            // getVirtualKeys is a stream, so blockingFirst takes only its first list.
            List<VirtualKey> keys = kaas.getVirtualKeys().reactivex().blockingFirst();
            print("getVirtualKeys", keys.size() + " keys " + keys);

            // The car key stays selected for the scans, connects and commands that follow, until
            // the bike key is selected further down.
            print("selectVirtualKey", kaas.selectVirtualKey(new SelectVirtualKeyRequest(car)).sync());
            print("getSelectedVirtualKey", kaas.getSelectedVirtualKey().sync().getId());
            // The state follows the phone's adapter, which the user switches off and on again
            BlockingQueue<BluetoothState> bluetooth = new LinkedBlockingQueue<>();
            Disposable bluetoothWatch = kaas.bluetoothStateChanged().reactivex().subscribe(bluetooth::add);
            print("bluetoothStateChanged", bluetooth.poll(10, TimeUnit.SECONDS));
            switchBluetooth(app, false);
            print("bluetoothStateChanged (switched off)", bluetooth.poll(10, TimeUnit.SECONDS));
            // Scanning while the adapter is off is expected to fail.
            try {
                kaas.scan(5).reactivex().blockingGet();
            } catch (RuntimeException e) {
                // blockingGet wraps a checked error in a RuntimeException, so getCause shows the
                // SDK's own error.
                print("scan (switched off)", "refused: " + e.getCause());
            }
            switchBluetooth(app, true);
            print("bluetoothStateChanged (switched on)", bluetooth.poll(10, TimeUnit.SECONDS));
            // Stops the queue from growing once the switch test is done.
            bluetoothWatch.dispose();
            print("scan", kaas.scan(5).sync());
            // connect is a stream of states; blockingFirst waits only for the first one.
            print("connect", kaas.connect(10).reactivex().blockingFirst());
            print("connectionStateChanged", kaas.connectionStateChanged().reactivex().blockingFirst());
            print("isConnected", kaas.isConnected().sync());

            // Lock status is read before and after each command, so the prints show the command's
            // effect.
            print("getVehicleData (before)", kaas.getVehicleData(DataItem.DOORS_LOCK_STATUS, DataItem.FUEL_LEVEL).sync());
            print("sendCommand LOCK", kaas.sendCommand(Command.LOCK).sync());
            print("getVehicleData (after LOCK)", kaas.getVehicleData(DataItem.DOORS_LOCK_STATUS).sync());
            print("sendCommand UNLOCK", kaas.sendCommand(Command.UNLOCK).sync());
            print("getVehicleData (after UNLOCK)", kaas.getVehicleData(DataItem.DOORS_LOCK_STATUS).sync());

            SynthesisRequest raw = new SynthesisRequest();
            raw.addItem(Item.ITEM_ODOMETER.getValue());
            print("readRawVehicleData", kaas.readRawVehicleData(raw).sync().getSynthesisResponseItems());
            print("discoverVehicleData", kaas.discoverVehicleData().sync());
            SynthesisChangedRequest watch = new SynthesisChangedRequest();
            watch.addItem(Item.ITEM_DOORS_LOCK_STATUS.getValue());
            // firstOrError ends the watch at the first change. cache lets the subscription below
            // start listening now, and lets the later blockingGet reuse that result instead of
            // subscribing again after the change has passed.
            io.reactivex.Single<Object> change = kaas.vehicleDataChanged(watch).reactivex()
                    .firstOrError().map(r -> (Object) r.getSynthesisResponseItems()).cache();
            // Errors are ignored here; they come out of the later blockingGet.
            change.subscribe((r, e) -> { });
            // Gives the watch time to take effect before the command that should trigger it.
            Thread.sleep(500);
            kaas.sendCommand(Command.LOCK).sync();
            // Fails with a TimeoutException if no change arrives within 10 s.
            print("vehicleDataChanged (after LOCK)", change.timeout(10, TimeUnit.SECONDS).blockingGet());
            // Disconnects before another key is selected and connected.
            print("disconnect", kaas.disconnect().sync());

            // A key whose flag is off is used through the device key that needs the user's authentication
            VirtualKey bike = kaas.createVirtualKey(new CreateVirtualKeyRequest("sd-bike-3", "KAAS-BIKE-3", "RABBIT",
                    now.minusDays(1), now.plusDays(7), 10, "LOCK,UNLOCK", false)).sync();
            print("createVirtualKey (user authentication)", bike);
            kaas.selectVirtualKey(new SelectVirtualKeyRequest(bike)).sync();
            print("scan", kaas.scan(5).sync());
            print("connect", kaas.connect(10).reactivex().blockingFirst());
            // With the bike key, this command goes through the key that needs user authentication,
            // so lockScreen's prompt is expected here.
            print("sendCommand UNLOCK", kaas.sendCommand(Command.UNLOCK).sync());

            // The van's id is passed for both id arguments, along with its current version. The
            // new validity runs from now to 14 days ahead.
            print("updateVirtualKey", kaas.updateVirtualKey(new UpdateVirtualKeyRequest(van.getId(), van.getId(),
                    van.getVersion(), now, now.plusDays(14), 20, "LOCK,UNLOCK", true)).sync());
            print("revokeVirtualKey", kaas.revokeVirtualKey(new RevokeVirtualKeyRequest(van.getId())).sync());
            print("onTokenRefresh", kaas.onTokenRefresh("push-token-1").sync());
            // The log filter queues the resulting sync message. The poll prints null if none
            // arrives within 10 s.
            kaas.onNotificationReceive(new PushMessage());
            print("onNotificationReceive", keySyncs.poll(10, TimeUnit.SECONDS));

            try {
                // The null is rejected when sendCommand is called, before any result is asked for.
                kaas.sendCommand(null);
            } catch (IllegalArgumentException e) {
                print("sendCommand(null)", "IllegalArgumentException: " + e.getMessage());
            }
            print("disconnect", kaas.disconnect().sync());
            print("closeSession", kaas.closeSession().sync());
            // Printed after closing to show the session state the SDK reports.
            print("isSessionOpened", kaas.isSessionOpened());
        } finally {
            // Runs even after a failing step, so the shared SDK instance and the backend don't
            // outlive the test.
            kaas.clear();
            backend.stop();
        }
    }

    /** The user switches the phone's Bluetooth; the system tells the apps. */
    private static void switchBluetooth(Application app, boolean on) {
        // The application's own BluetoothManager gives the adapter that the SDK sees.
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        if (on) {
            adapter.enable();
        } else {
            adapter.disable();
        }
        // ACTION_STATE_CHANGED receivers learn the new state from EXTRA_STATE: STATE_ON when on is
        // true, STATE_OFF otherwise.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        // Runs the main looper's pending tasks, so the broadcast is delivered before this method
        // returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each line reads "job -> result", with the result's toString or "null".
     */
    private static void print(String job, Object result) {
        System.out.println(job + " -> " + result);
    }
}
