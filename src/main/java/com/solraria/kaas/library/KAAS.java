/*
 * Exposes the library's public API as a single enum constant that, once initialized with a Config,
 * builds a Dagger component, injects its use-case fields and hands each public call to one of
 * them, returning that call's Callable wrapper. init must come first: it builds and injects the
 * component, schedules a device safety check, initializes Joda time and configures the REST client
 * from stored preferences. Almost every other method throws NotInitializedException while the
 * component is null. Most entry points also, on a random draw, submit a SafetyCheckTask to a
 * shared thread pool, and a failed check closes the session and ends the process from the main
 * looper. clear shuts that pool down and nulls every non-final field, so init can run again
 * afterwards.
 */
package com.solraria.kaas.library;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.room.EmptyResultSetException;

import com.safety.device.integrity.detection.DebugDetector;
import com.safety.device.integrity.detection.EmulatorDetector;
import com.safety.device.integrity.detection.RootDetector;
import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.exception.BleException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.library.exception.AlreadyInitializedException;
import com.solraria.kaas.library.exception.NotInitializedException;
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
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.di.component.DaggerKaasComponent;
import com.solraria.kaas.library.internal.di.component.KaasComponent;
import com.solraria.kaas.library.internal.di.module.AppModule;
import com.solraria.kaas.library.operation.CreateSessionRequestTokenOperation;
import com.solraria.kaas.library.operation.GetVirtualKeysOperation;
import com.solraria.kaas.library.operation.RevokeVirtualKeyOperation;
import com.solraria.kaas.library.operation.UpdateVirtualKeyOperation;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.preferences.SensitivePreferences;
import com.solraria.kaas.library.push.NoPushController;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.push.PushMessage;
import com.solraria.kaas.library.usecase.BluetoothStateChanged;
import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.ConnectVehicle;
import com.solraria.kaas.library.usecase.ConnectionState;
import com.solraria.kaas.library.usecase.ConnectionStateChanged;
import com.solraria.kaas.library.usecase.CreateSessionRequestToken;
import com.solraria.kaas.library.usecase.CreateVirtualKey;
import com.solraria.kaas.library.usecase.DisconnectVehicle;
import com.solraria.kaas.library.usecase.DiscoverVehicleData;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKey;
import com.solraria.kaas.library.usecase.GetVehicleData;
import com.solraria.kaas.library.usecase.OpenSession;
import com.solraria.kaas.library.usecase.ReadVehicleData;
import com.solraria.kaas.library.usecase.ScanVehicle;
import com.solraria.kaas.library.usecase.SelectVirtualKey;
import com.solraria.kaas.library.usecase.SendCommand;
import com.solraria.kaas.library.usecase.UpdateClientDevice;
import com.solraria.kaas.library.usecase.VehicleDataChanged;
import com.solraria.kaas.logging.Plop;
import com.google.android.gms.tasks.RuntimeExecutionException;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.NotActiveException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.danlew.android.joda.JodaTimeAndroid;

public enum KAAS {

    /**
     * The only constant, so every caller works against the same component, config and thread pool
     * held on this instance.
     */
    shared;


    /**
     * Base URL used when no BASE_URL preference is stored or the stored value is empty.
     */
    static private final String KAAS_URL = "https://api.backend.example/";
    static private final String ERROR_SYNTHESIS_CHANGES = "SynthesisChangedRequest";
    static private final String ERROR_COMMAND = "Command";
    static private final String ERROR_VIRTUAL_KEY = "VirtualKey";
    /**
     * Format pattern for null-argument errors; the %s takes the argument or type name, e.g.
     * "config can not be null".
     */
    static private final String ERROR_NULL_ARGUMENT = "%s can not be null";

    /**
     * These fields are filled by kaasLibraryComponent.inject(this) in initializeInjector and set
     * back to null by clear; until init they are null, which is why each public method checks the
     * component first.
     */
    @Inject ReadVehicleData readRawVehicleData;
    @Inject SelectVirtualKey selectVirtualKey;
    @Inject BluetoothStateChanged bluetoothStateChanged;
    @Inject ConnectVehicle connectVehicle;
    @Inject DisconnectVehicle disconnectVehicle;
    @Inject ConnectionState connectionState;
    @Inject CreateVirtualKey createVirtualKey;
    @Inject ScanVehicle scanVehicle;
    @Inject SendCommand sendCommand;
    @Inject VehicleDataChanged vehicleDataChanged;
    @Inject GetVehicleData getVehicleData;
    @Inject GetVirtualKeysOperation getVirtualKeys;
    @Inject DiscoverVehicleData discoverVehicleData;
    @Inject GetSelectedVirtualKey getSelectedVirtualKey;
    @Inject OpenSession openSession;
    @Inject CreateSessionRequestToken createSessionRequestToken;
    @Inject RevokeVirtualKeyOperation revokeVirtualKey;
    @Inject CloseSession closeSession;
    @Inject UpdateVirtualKeyOperation updateVirtualKey;
    @Inject ConnectionStateChanged connectionStateChanged;
    @Inject KaasPreferences kaasPreferences;
    @Inject SensitivePreferences sensitivePreferences;
    @Inject CreateSessionRequestTokenOperation getSessionRequestToken;
    @Inject UpdateClientDevice updateClientDevice;

    /**
     * Null until init builds it, and null again after clear; nearly every public method tests this
     * field to decide whether to throw NotInitializedException.
     */
    private KaasComponent kaasLibraryComponent;
    /**
     * Set only inside initializeInjector; a non-null value is what makes a second init throw
     * AlreadyInitializedException, and safetyCheckSync reads its accept flags and application from
     * here.
     */
    private Config config;

    /**
     * Created lazily by getCancelableThreadsExecutor and torn down by
     * killCancelableThreadExecutor; every scheduled safety check runs on this pool.
     */
    private ExecutorService cancelableThreadsExecutor = null;

    /**
     * Initialize the library.
     * To allow running on a simulator, on a rooted device or in debug mode, use the Config class.
     */
    public final void init(Config config) {
        if (config == null) {
            throw new IllegalArgumentException(String.format(ERROR_NULL_ARGUMENT, "config"));
        }

        // Rejects a second init; clear resets config to null, so init can be called again after
        // it.
        if (this.config != null) {
            throw new AlreadyInitializedException();
        }

        // Order matters: the injector runs first because it stores config and fills the preference
        // fields that safetyCheckAsync and initializeRepository read.
        initializeInjector(config);
        safetyCheckAsync();
        initExternalLibraries(config.application);
        initializeRepository();
    }

    /**
     * Simple init call, beware it's recommended to use {@link #init(Config)} method.
     */
    public final void init(Application application) {
        // Uses a Config with default flags, so root, emulator and debug detection all stay active
        // and no push controller or user authentication is set.
        this.init(new Config(application));
    }


    /**
     * Remove all internals reference on KaaS library from memory.
     */
    public final void clear() throws IllegalAccessException {
        // The pool is shut down before the reflection loop, because once its field is nulled the
        // running threads can no longer be reached through it.
        killCancelableThreadExecutor();
        // Walks every field declared on the enum; setAccessible lets it write the private ones.
        for (Field field : KAAS.class.getDeclaredFields()) {
            field.setAccessible(true);

            // Final fields are skipped, which covers the enum constant and the static string
            // constants. Every remaining field is a reference, so setting it to null is valid.
            if (Modifier.isFinal(field.getModifiers())) {
                continue;
            }

            // Passing this targets the shared instance; afterwards kaasLibraryComponent and config
            // are null, so public methods throw NotInitializedException until init runs again.
            field.set(this, null);
        }
    }

    /**
     * Indicate if a session is opened
     */
    public final boolean isSessionOpened() {
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // The answer comes from the stored SESSION_OPEN preference flag.
        return kaasPreferences.getBoolean(KaasPreferences.Key.SESSION_OPEN);
    }

    /**
     * Recommeded usage
     */
    public final Callable<SessionRequest, Single<SessionRequest>> getSessionRequestToken() {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // Here the refresh flag is not taken from the caller but from whether user authentication
        // was enabled in the component, so this path cannot hit the IllegalArgumentException that
        // createSessionRequestToken(boolean) throws.
        boolean userTokenToBeRefreshed = this.getKaasLibraryComponent().isUserAuthenticationEnabled();

        // Runs through the injected CreateSessionRequestTokenOperation, not the
        // CreateSessionRequestToken use case that createSessionRequestToken uses.
        return getSessionRequestToken.execute(userTokenToBeRefreshed);
    }

    /**
     * Request a session token.
     */
    public final Callable<SessionRequest, Single<SessionRequest>> createSessionRequestToken() {
        initializeSafetyCheck(config);

        // This call draws a safety check and the delegated overload draws another, so two
        // independent draws happen: the chance of at least one check is 1 - 0.74 × 0.74, about
        // 45%.
        return createSessionRequestToken(false);
    }

    /**
     * Request a session token.
     * @param userTokenToBeRefreshed if true, a user authentication controller must be configured.
     */
    public final Callable<SessionRequest, Single<SessionRequest>> createSessionRequestToken(boolean userTokenToBeRefreshed) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }


        // The component is built with config.enableUserAuthentication, and only
        // Config#userAuthenticationController sets that to true, so asking for a refresh without a
        // configured controller is rejected.
        if (userTokenToBeRefreshed && !kaasLibraryComponent.isUserAuthenticationEnabled()) {
            throw new IllegalArgumentException("If user authentication is required, provide a `UserAuthenticationController` implementation using Config#userAuthenticationController().");
        }

        return createSessionRequestToken.execute(userTokenToBeRefreshed);
    }

    /**
     * Open a session with the given session response.
     */
    public final Callable<OpenSessionResult, Single<OpenSessionResult>> openSession(SessionResponse sessionResponse) {
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        if (sessionResponse == null) {
            throw new IllegalArgumentException(String.format(ERROR_NULL_ARGUMENT, "sessionResponse"));
        }

        // The argument check comes before the safety-check draw here, unlike most other entry
        // points, so a null response throws without scheduling a check.
        initializeSafetyCheck(config);


        // Only the token from the response is passed on to the use case.
        return openSession.execute(
                OpenSession.SessionTokenParams.of(
                        sessionResponse.getToken()));
    }


    /**
     * Schedules no safety check, unlike its neighbours; safetyCheckSync calls this method on its
     * failure path, so the close itself never triggers another check.
     */
    public final Callable<Boolean, Single<Boolean>> closeSession() {

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        return this.closeSession.execute(null);
    }

    /**
     * List all virtual keys.
     */
    public final Callable<List<VirtualKey>, Flowable<List<VirtualKey>>> getVirtualKeys(){
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // Flowable-based calls in this class go through observe, Single-based ones through
        // execute.
        return this.getVirtualKeys.observe(null);
    }


    /**
     * Create a new virtual key.
     */
    public final Callable<VirtualKey, Single<VirtualKey>> createVirtualKey(CreateVirtualKeyRequest createVirtualKeyRequest) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        if (createVirtualKeyRequest == null) {
            throw new IllegalArgumentException(String.format(ERROR_NULL_ARGUMENT, "CreateVirtualKeyRequest"));
        }

        return createVirtualKey.execute(createVirtualKeyRequest);
    }

    /**
     * Updates an existing virtual key through UpdateVirtualKeyOperation; a null request is
     * rejected before the operation is called.
     */
    public final Callable<VirtualKey, Single<VirtualKey>> updateVirtualKey(UpdateVirtualKeyRequest requestToUpdate) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        if (requestToUpdate == null) {
            throw new IllegalArgumentException(String.format(ERROR_NULL_ARGUMENT, "UpdateVirtualKeyRequest"));
        }

        return this.updateVirtualKey.execute(requestToUpdate);
    }

    /**
     * Select a virtual key.
     */
    public final Callable<VirtualKey, Single<VirtualKey>> selectVirtualKey(SelectVirtualKeyRequest selectVirtualKeyRequest) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        if (selectVirtualKeyRequest == null) {
            throw new IllegalArgumentException(String.format(ERROR_NULL_ARGUMENT, "SelectVirtualKeyRequest"));
        }

        return selectVirtualKey.execute(selectVirtualKeyRequest);
    }

    /**
     * Reports the currently selected virtual key; the use case takes no parameters, so it receives
     * null.
     */
    public final Callable<VirtualKey, Single<VirtualKey>> getSelectedVirtualKey() {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        return this.getSelectedVirtualKey.execute(null);
    }

    /**
     * Revokes a virtual key through RevokeVirtualKeyOperation and emits the revoke result; a null
     * request throws IllegalArgumentException.
     */
    public final Callable<RevokeVirtualKeyResult, Single<RevokeVirtualKeyResult>> revokeVirtualKey(RevokeVirtualKeyRequest revokeVirtualKeyRequest) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        if (revokeVirtualKeyRequest == null) {
            throw new IllegalArgumentException(String.format(ERROR_NULL_ARGUMENT, "RevokeVirtualKeyRequest"));
        }

        return this.revokeVirtualKey.execute(revokeVirtualKeyRequest);
    }

    /**
     * Listen to bluetooth state changes.
     */
    public final Callable<BluetoothState,Flowable<BluetoothState>> bluetoothStateChanged() {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        return bluetoothStateChanged.observe(null);
    }

    /**
     * Start BLE scanning for the car.
     *
     * @param durationInSeconds indicate how long to scan in seconds.
     * @return result of the scanning.
     */
    public final Callable<ScanResult, Single<ScanResult>> scan(int durationInSeconds) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        // The duration is taken as seconds with no range check here; for example scan(10) builds
        // Params.of(10, TimeUnit.SECONDS).
        final ScanVehicle.Params requestToScan = ScanVehicle.Params.of(durationInSeconds, TimeUnit.SECONDS);

        return scanVehicle.execute(requestToScan);
    }

    /**
     * Connect to the car using BLE protocol with a 30 seconds timeout.
     * Use {@link #connect(int)} instead to define the timeout.
     *
     * @return result of your connection attempt.
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>> connect() {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // Fixed 30 second timeout with auto reconnection off, the same parameters as connect(30,
        // false).
        final ConnectVehicle.Params requestToConnect = new ConnectVehicle.Params.Builder()
                .timeout(30L, TimeUnit.SECONDS)
                .autoReconnection(false)
                .build();

        return this.connectVehicle.observe(requestToConnect);
    }

    /**
     * Connect to the car using BLE protocol.
     *
     * @param durationInSeconds connection timeout in seconds.
     * @return result of your connection attempt.
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>> connect(int durationInSeconds) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // Same parameters as connect(durationInSeconds, false).
        final ConnectVehicle.Params requestToConnect = new ConnectVehicle.Params.Builder()
                .timeout(durationInSeconds, TimeUnit.SECONDS)
                .autoReconnection(false)
                .build();

        return this.connectVehicle.observe(requestToConnect);
    }

    /**
     * Connect to the car using BLE protocol.
     *
     * @param durationInSeconds connection timeout in seconds.
     * @param autoReconnection  indicate if auto reconnection is enabled.
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>> connect(int durationInSeconds, boolean autoReconnection) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // The only overload that lets the caller turn auto reconnection on; the other two pass
        // false.
        final ConnectVehicle.Params requestToConnect = new ConnectVehicle.Params.Builder()
                .timeout(durationInSeconds, TimeUnit.SECONDS)
                .autoReconnection(autoReconnection)
                .build();

        return this.connectVehicle.observe(requestToConnect);
    }

    /**
     * Listen to BLE connection state changes.
     */
    public final Callable<BleConnectionState, Flowable<BleConnectionState>> connectionStateChanged() {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // A stream of state changes, as opposed to the single answer isConnected gives.
        return connectionStateChanged.observe(null);
    }

    /**
     * Emit true if the device is connected to the car, false otherwise.
     */
    public final Callable<Boolean, Single<Boolean>> isConnected() {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // Connection status comes from the ConnectionState use case, not from the
        // connectionStateChanged stream.
        return connectionState.execute(null);
    }

    /**
     * Disconnect from the car
     */
    public final Callable<Boolean, Single<Boolean>> disconnect() {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        return disconnectVehicle.execute(null);
    }

    /**
     * Send a command to the car using BLE protocol with the default timeout.
     *
     * @param command command to send
     */
    public final Callable<CommandResult, Single<CommandResult>> sendCommand(Command command) {
        initializeSafetyCheck(config);

        // The default timeout is 6 seconds. As with the no-argument token request, one safety
        // check is drawn here and another in the delegated overload.
        return sendCommand(command, 6);
    }

    /**
     * Send a command to the car using BLE protocol.
     *
     * @param command command to send
     * @param timeoutSeconds commande timeout in seconds
     */
    public final Callable<CommandResult, Single<CommandResult>> sendCommand(Command command, int timeoutSeconds) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        if (command == null) {
            // The message reads "Command can not be null".
            throw new IllegalArgumentException(String.format(ERROR_NULL_ARGUMENT, ERROR_COMMAND));
        }

        // The timeout is passed through unchecked, so zero or negative values reach
        // SendCommand.Params as given.
        return sendCommand.execute(SendCommand.Params.create(command, timeoutSeconds));
    }

    /**
     * Read raw vehicle data.
     * @param request request the vehicle installation data.
     * @return vehicle data response.
     */
    public final Callable<SynthesisResponse, Single<SynthesisResponse>> readRawVehicleData(SynthesisRequest request) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // The request is not null-checked here and goes straight into ReadVehicleData.Params.
        return this.readRawVehicleData.execute(ReadVehicleData.Params.create(request));
    }

    /**
     * Request vehicle data for the given data items.
     *
     * @param dataItems Data items to request.
     */
    public final Callable<VehicleDataResponse, Single<VehicleDataResponse>> getVehicleData(DataItem... dataItems) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // Varargs: calling with no items passes an empty array to GetVehicleData.Params.of.
        return getVehicleData.execute(GetVehicleData.Params.of(dataItems));
    }

    /**
     * Lists the data items available from the vehicle through DiscoverVehicleData, which takes no
     * parameters.
     */
    public final Callable<List<Item>,Single<List<Item>>> discoverVehicleData() {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        return this.discoverVehicleData.execute(null);
    }

    /**
     * Listen to vehicle data changes.
     *
     * @param request request the vehicle installation data.
     */
    public final Callable<SynthesisResponse, Flowable<SynthesisResponse>> vehicleDataChanged(SynthesisChangedRequest request) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }

        // Like readRawVehicleData, the request is passed on without a null check; observe yields a
        // stream of responses.
        return vehicleDataChanged.observe(VehicleDataChanged.Params.create(request));
    }

    /**
     * Return dev application's user authentication controller implemenation.
     */
    public final UserAuthenticationController getUserAuthenticationController() {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        // Returns null when the Config never received a controller, since only
        // Config#userAuthenticationController sets this field.
        return this.config.userAuthenticationController;
    }

    public final KaasBleClient getKaasBleClient() {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        // Hands out the BLE client held by the component directly, without going through a use
        // case.
        return kaasLibraryComponent.kaasBleClient();
    }

    //// Modules initialization

    // Runs the safety check asynchronously on roughly a quarter of the calls.
    private void initializeSafetyCheck(Config config) {
        // nextInt(100) yields 0 to 99 and the check is skipped above 25, so values 0 to 25
        // schedule it: 26 in every 100 calls. The check runs on the pool, so the caller never
        // waits for it, and any exception the task throws stays inside the Future that
        // safetyCheckAsync drops.
        final boolean skipSafetyCheck = new Random().nextInt(100) > 25;

        if (skipSafetyCheck) {
            return;
        }

        safetyCheckAsync();
    }

    private void initializeInjector(Config config) {
        // Double-checked on the shared instance, so only one component is built even if two
        // threads enter init together.
        if (kaasLibraryComponent == null) {
            synchronized (this) {
                if (kaasLibraryComponent == null) {
                    // AppModule receives the application, push controller and user authentication
                    // flag from the Config.
                    kaasLibraryComponent = DaggerKaasComponent.builder()
                            .appModule(new AppModule(config.application, config.pushController, config.enableUserAuthentication))
                            .build();

                    // Assigning config here is what later makes init reject a second call.
                    this.config = config;

                    // Members injection fills every @Inject field of this enum from the new
                    // component.
                    kaasLibraryComponent.inject(this);

                    // A logger tree is added only when setLogger was called on the Config.
                    if (config.tree != null) {
                        Plop.addTree(config.tree);
                    }
                }
            }
        }
    }

    /**
     * Private accessor returning the same field the public methods test directly.
     */
    private KaasComponent getKaasLibraryComponent() {
        return kaasLibraryComponent;
    }

    /**
     * Call when the push token is refreshed.
     */
    public final Callable<Boolean,Single<Boolean>> onTokenRefresh(String pushToken) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        if (pushToken == null) {
            throw new IllegalArgumentException("pushToken cannot be null");
        }

        // Sends the refreshed push token through UpdateClientDevice; a null token is rejected
        // before this point.
        return updateClientDevice.execute(
                UpdateClientDevice.Params.create(pushToken)
        );
    }

    /**
     * Call on every notification received from the push system
     */
    public final void onNotificationReceive(PushMessage pushMessage) {
        initializeSafetyCheck(config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        if (pushMessage == null) {
            throw new IllegalArgumentException("pushMessage cannot be null");
        }

        // The message content is only null-checked; any push triggers a fresh read of the virtual
        // key list.
        Flowable<List<VirtualKey>> getVirtualKeys = this.getVirtualKeys
                .observe(null)
                .reactivex();

        // The Disposable returned by subscribe is not kept, so it is never disposed here; each
        // emission logs success and an error logs failure.
        getVirtualKeys
                .subscribe(
                        (p) -> Plop.d("Synchronized keys done."),
                        (e) -> Plop.e("Synchronized keys failed.", e)
                );
    }

    private void initExternalLibraries(Application application) {
        try {
            // Any exception from Joda time setup is logged and swallowed, so init still goes on to
            // configure the repository.
            JodaTimeAndroid.init(application);
        } catch (Exception e) {
            Plop.e(e);
        }
    }

    private void initializeRepository() {
        // A random UUID with its dashes removed (32 hex characters) is the fallback when no key is
        // stored; the same value serves as both API key and secret key on that run.
        final String initialDefault = UUID.randomUUID()
                .toString()
                .replace("-", "");
        final String apiKey = sensitivePreferences.getString(SensitivePreferences.Key.API_KEY, initialDefault);
        final String secretKey = sensitivePreferences.getString(SensitivePreferences.Key.SECRET_KEY, initialDefault);
        // The BASE_URL preference falls back to KAAS_URL when missing, and the next check also
        // replaces a stored null or empty string.
        final String baseUrl = kaasPreferences.getString(KaasPreferences.Key.BASE_URL, KAAS_URL);
        final String baseUrlSafe = baseUrl == null || baseUrl.length() == 0
                ? KAAS_URL
                : baseUrl;

        try {
            // The URL is trimmed before use; an IllegalArgumentException from the REST client is
            // logged, and the authentication below is still set.
            kaasLibraryComponent.restApi().baseUrl(baseUrlSafe.trim());
        } catch (IllegalArgumentException e) {
            Plop.e(e);
        }

        kaasLibraryComponent.restApi().setAuthentication(apiKey, secretKey);
    }

    public final void changeUrl(String baseUrl) {
        // Reads the component without the NotInitializedException check, so this must only be
        // called after init; the URL is passed on without trimming or fallback.
        kaasLibraryComponent.restApi().baseUrl(baseUrl);
    }

    // Closes the session and terminates the process when a safety check fails.
    private void safetyCheckSync() {

        // Runs on a pool thread; if clear has already nulled config, this exception ends up in the
        // task's Future.
        if (config == null) {
            throw new NotInitializedException();
        }

        final Context context = this.config.application;

        boolean mustKillProcess = false;
        {
            // Each detector counts as a hit when it returns nonzero. && skips a detector when its
            // accept flag is set, while |= still evaluates every line, so all enabled detectors
            // run even after an earlier hit. Example: with acceptRootedDevice true and
            // EmulatorDetector returning 1, the second line sets the flag.
            mustKillProcess |= !this.config.acceptRootedDevice && RootDetector.detect(context) != 0;
            mustKillProcess |= !this.config.acceptRunOnSimulator && EmulatorDetector.detect(context) != 0;
            // The non-short-circuit | makes both the debuggable-app detector and the
            // attached-debugger detector run; either returning nonzero counts.
            mustKillProcess |= !this.config.acceptDebugMode && ((DebugDetector.detectDebuggable(context) != 0) | (DebugDetector.detectDebugger() != 0));
        }

        if (mustKillProcess) {
            // Tests the injected field, which clear can null; the call below goes through the
            // public method, which schedules no further check.
            if (closeSession != null) {
                try {
                    // The session is closed synchronously on the pool thread before exit is
                    // scheduled; any failure is printed and ignored, so exit still follows.
                    closeSession().sync();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Exit is posted to the main looper; the finally block calls System.exit(-1)
                // whether or not findTheWayToSayByeBye throws.
                new Handler(context.getMainLooper()).post(() -> {
                    try {
                        findTheWayToSayByeBye();
                    } finally {
                        System.exit(-1);
                    }
                });
            } else {
                throw new NotInitializedException();
            }
        }
    }

    // Throws a randomly chosen misleading exception before the process exits.
    private void findTheWayToSayByeBye() {
        final Random random = new Random();
        // nextInt(22) gives 0 to 21: values 0 to 2 pick the first exception, 3 to 14 pick one
        // branch each, and 15 to 21 (7 of 22 draws) throw nothing and return normally, leaving the
        // caller's finally to exit.
        final int lastExceptionThrowing = random.nextInt(22);

        if (lastExceptionThrowing <= 2) {
            throw new StringIndexOutOfBoundsException("only 7 letters");
        } else if (lastExceptionThrowing <= 3) {
            throw new ArithmeticException("cannot divide by zero in euclidien space");
        } else if (lastExceptionThrowing <= 4) {
            throw new RuntimeExecutionException(new BrokenBarrierException("it hurts"));
        } else if (lastExceptionThrowing <= 5) {
            throw new RuntimeException("view must have a tag");
        } else if (lastExceptionThrowing <= 6) {
            throw new EmptyResultSetException("Query returned empty result set: empty set");
        } else if (lastExceptionThrowing <= 7) {
            throw new RuntimeExecutionException(new Exception("error"));
        } else if (lastExceptionThrowing <= 8) {
            throw new RuntimeExecutionException(new BleException("Ble Bug 00000456699"));
        } else if (lastExceptionThrowing <= 9) {
            throw new RuntimeExecutionException(new NotActiveException("Ble Bug 00000456699"));
        } else if (lastExceptionThrowing <= 10) {
            throw new RuntimeExecutionException(new ApiUnauthorizedException("Ble Bug 00000456699"));
        } else if (lastExceptionThrowing <= 11) {
            throw new RuntimeExecutionException(new BleAuthenticationException("Ble Bug 00000499699"));
        } else if (lastExceptionThrowing <= 12) {
            throw new RuntimeExecutionException(new BleException("Ble Bug 00000456699"));
        } else if (lastExceptionThrowing <= 13) {
            throw new RuntimeExecutionException(new CorruptedKeystoreException("Keystore Bug 110274"));
        } else if (lastExceptionThrowing <= 14) {
            throw new RuntimeExecutionException(new com.solraria.kaas.core.security.exception.SecurityException("Oo' security breach detected."));
        }
    }

    private void safetyCheckAsync() {
        // Each call submits a new task, and the returned Future is not kept.
        this.getCancelableThreadsExecutor().submit(new SafetyCheckTask());
    }

    /**
     * Synchronized so concurrent callers share one pool; it is recreated after
     * killCancelableThreadExecutor or clear has nulled it. The twelve threads bound how many
     * safety checks run at once.
     */
    public final synchronized ExecutorService getCancelableThreadsExecutor() {
        if (cancelableThreadsExecutor == null) {
            cancelableThreadsExecutor = Executors.newFixedThreadPool(12, new CancelableThreadFactory());
        }
        return cancelableThreadsExecutor;
    }

    private void killCancelableThreadExecutor() {
        if (cancelableThreadsExecutor != null) {
            // shutdownNow interrupts running tasks and drops queued ones.
            cancelableThreadsExecutor.shutdownNow();
            try {
                boolean isTerminated = false;
                // Waits in 5 second slices, reissuing shutdownNow and logging each time
                // termination has not happened, so the loop ends only when every thread has
                // finished.
                while (!cancelableThreadsExecutor.isTerminated()) {
                    isTerminated = cancelableThreadsExecutor.awaitTermination(5, TimeUnit.SECONDS);
                    if (!isTerminated) {
                        cancelableThreadsExecutor.shutdownNow();
                        Log.e("MyApp", "Probably a memory leak here");
                    }
                }
            } catch (InterruptedException e) {
                // On interruption the wait is abandoned and the field is nulled without confirming
                // termination.
                cancelableThreadsExecutor.shutdownNow();
                cancelableThreadsExecutor = null;
                Log.e("MyApp", "Probably a memory leak here too");
            }
        }
        // Reached on every path, so the next getCancelableThreadsExecutor call builds a new pool.
        cancelableThreadsExecutor = null;
    }

    /**
     * The private constructor means instances come only from this enum, as in
     * getCancelableThreadsExecutor.
     */
    final class CancelableThreadFactory implements ThreadFactory {
        private CancelableThreadFactory() {
        }

        @Override
        public final Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // The name carries a random number from 0 to 999, so two threads can share a name; for
            // example Math.random() returning 0.4567 gives CancelableThread456.
            thread.setName(new StringBuilder()
                    .append("CancelableThread")
                    .append((int) (Math.random() * 1000))
                    .toString());
            return thread;
        }
    }

    /**
     * Inner class, so it is bound to the enclosing instance; the explicit kaas field holds that
     * reference for run.
     */
    final class SafetyCheckTask implements Runnable {
        private KAAS kaas;

        public SafetyCheckTask() {
            this.kaas = KAAS.this;
        }

        @Override
        public final void run() {
            kaas.safetyCheckSync();
        }
    }

    /**
     * Builder-style options passed to init; each setter returns this so calls chain, and the
     * defaults reject rooted devices, emulators and debug mode.
     */
    public static class Config {
        private final Application application;
        /**
         * Stays NoPushController unless enablePushNotification replaces it.
         */
        private PushController pushController = new NoPushController();
        private boolean acceptRootedDevice = false;
        private boolean acceptRunOnSimulator = false;
        private boolean enableUserAuthentication = false;
        private boolean acceptDebugMode = false;
        private UserAuthenticationController userAuthenticationController;
        private Plop.Tree tree;

        public Config(Application application) {
            // The application is the only required value; it supplies the Context for the
            // detectors and the main looper used for exit.
            if (application == null) {
                throw new IllegalArgumentException("Application cannot be null");
            }

            this.application = application;
        }

        public Config allowRooted() {
            this.acceptRootedDevice = true;
            return this;
        }

        public Config allowRunOnSimulator() {
            this.acceptRunOnSimulator = true;
            return this;
        }

        public Config allowDebugMode() {
            this.acceptDebugMode = true;
            return this;
        }

        /**
         * Setting a controller is the only way enableUserAuthentication becomes true, which
         * createSessionRequestToken(true) requires.
         */
        public Config userAuthenticationController(UserAuthenticationController userAuthenticationController) {
            if (userAuthenticationController == null) {
                throw new IllegalArgumentException("UserAuthenticationController");
            }

            this.userAuthenticationController = userAuthenticationController;
            this.enableUserAuthentication = true;
            return this;
        }

        /**
         * Set the logger tree that receives the library logs.
         */
        public Config setLogger(Plop.Tree tree) {
            // The warning is logged before the null check, so it appears even when the call then
            // throws.
            Log.w(KAAS.class.getName(), "Important!! KaaS SDK logs are enable, this should be disabled before releasing to production.");

            if (tree == null) {
                throw new IllegalArgumentException("tree cannot be null");
            }

            this.tree = tree;

            return this;
        }

        /**
         * Replaces the NoPushController default; the controller is handed to AppModule when init
         * builds the component.
         */
        public Config enablePushNotification(PushController pushController) {
            if (pushController == null) {
                throw new IllegalArgumentException("Push cannot be null");
            }

            this.pushController = pushController;

            return this;
        }
    }
}
