/*
 * Puts a security provider on top of a key store client, a crypto backend, a TLS session handler
 * and a DESFire session. Signing, verification, public key export and vault checks pass straight
 * through, and backend codes are mapped onto SecurityController results. TLS opens fetch key
 * material, open a session, then start one forwarding subscription that feeds received data into a
 * publish processor until closeSession runs or the stream fails. DESFire authentication shares one
 * key fetch among callers through a replayed flowable, caches the material, and clears it after a
 * successful authentication or after the configured delay.
 */
package com.solraria.kaas.core.security.provider;

import android.content.Context;
import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.core.security.Utils;
import com.solraria.kaas.core.security.common.injection.SecurityComponentHolder;
import com.solraria.kaas.core.security.core.CoreHelper;
import com.solraria.kaas.core.security.core.DesfireResult;
import com.solraria.kaas.core.security.core.StatusCode;
import com.solraria.kaas.core.security.core.TlsCode;
import com.solraria.kaas.core.security.core.TlsSession;
import com.solraria.kaas.core.security.internal.storage.StoreMigrator;
import com.solraria.kaas.core.security.keystore.KeyMaterial;
import com.solraria.kaas.core.security.session.desfire.DesfireSession;
import com.solraria.kaas.core.security.provider.tls.TlsSessionHandler;
import com.solraria.kaas.core.security.storage.vault.KeyVault;
import com.solraria.kaas.core.security.tls.TlsConfig;
import com.solraria.kaas.logging.Plop;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

@SuppressWarnings("unchecked")
public final class KeyStoreSecurityProvider extends SecurityProviderBase {

    /**
     * Performs sign and verify and supplies the TLS and DESFire state streams that are mapped
     * below.
     */
    @Inject
    CoreHelper securityBackend;

    /**
     * Used once, from the constructor, to migrate storage before any other call.
     */
    @Inject
    StoreMigrator storeMigrator;

    @Inject
    TlsSessionHandler tlsSessionHandler;

    @Inject
    DesfireSession desfireSession;

    /**
     * Source of key material. Most fetches pass the negation of the caller's client-device flag,
     * while initProvider passes false.
     */
    @Inject
    KeyStoreClient keyStoreClient;

    /**
     * Returned by tlsDataReceived and fed only by the subscription started in
     * startTlsDataForwarding. Subscribers get only items emitted after they subscribe. An
     * error reaches the current subscribers, then a new processor serves the next session.
     */
    private PublishProcessor<UnencryptedData> tlsDataProcessor =
        PublishProcessor.create();

    private PublishProcessor<UnencryptedData> desfireDataProcessor =
        PublishProcessor.create();

    /**
     * Holds the subscription that forwards TLS received data into
     * tlsDataProcessor. Non-null means forwarding is active.
     */
    private Disposable tlsDataSubscription;

    /**
     * Set by cacheKeyMaterial when the shared fetch emits, and reset to null by every
     * clearKeyMaterial overload. While it is non-null, startDesfireAuthentication skips the fetch.
     */
    private KeyMaterial cachedKeyMaterial;

    /**
     * Shared, replaying key fetch for DESFire authentication. Null means the next call builds a
     * new one, and it is always cleared together with cachedKeyMaterial.
     */
    private Flowable<KeyMaterial> keyMaterialFlowable;

    /**
     * Single-thread scheduler that the shared fetch is subscribed on.
     */
    private Scheduler keyMaterialScheduler = Schedulers.single();

    /**
     * The clientFlag from the last openSession call, reused by updateTlsCommunication so that a
     * config update keeps the same flag. It is true until openSession has run once.
     */
    private boolean clientFlag = true;

    /**
     * Overwritten by the constructor together with keyMaterialDelayUnit. For example, 30 and
     * SECONDS clear fetched DESFire key material 30 seconds after the fetch emits.
     */
    private Integer keyMaterialDelay = 0;

    private TimeUnit keyMaterialDelayUnit = TimeUnit.SECONDS;

    public KeyStoreSecurityProvider(Context context, int connectionTimeout, TimeUnit timeoutUnit,
                                    int retry, int retryDelay, TimeUnit retryDelayUnit,
                                    int keyMaterialDelay, TimeUnit keyMaterialDelayUnit) {
        // Injection must run first, because the migration and the TLS handler setup below use
        // injected fields.
        SecurityComponentHolder.getComponent().inject(this);

        storeMigrator.migrate();

        tlsSessionHandler.setTimeout(connectionTimeout, timeoutUnit);
        tlsSessionHandler.setRetryPolicy(retry, retryDelay, retryDelayUnit);

        this.keyMaterialDelay = keyMaterialDelay;
        this.keyMaterialDelayUnit = keyMaterialDelayUnit;
    }

    /**
     * Initializes the client, then fetches key material with false whatever isToProvision is.
     * Non-null material maps to SUCCESSFUL, and an error from either step reaches the caller as a
     * Single error.
     */
    @Override
    public final Single<SecurityController.InitResult> initProvider(boolean isToProvision) {
        return keyStoreClient.initialize(isToProvision)
            .flatMap(__ -> keyStoreClient.fetchKeyMaterial(false))
            .map(keyMaterial -> {
                if (keyMaterial != null) {
                    return SecurityController.InitResult.SUCCESSFUL;
                } else {
                    return SecurityController.InitResult.ERROR_NOT_HARDWARE_BACKED;
                }
            });
    }

    @Override
    public final Single<byte[]> signData(boolean isClientDevice, byte[] data) {
        // Starting from Single.just defers the fetch to subscription time. The key is fetched with
        // the negated flag, and its bytes are signed by the backend.
        return Single.just(isClientDevice)
            .flatMap(__ -> keyStoreClient.fetchKeyMaterial(!isClientDevice))
            .map(KeyMaterial::getKeyBytes)
            .flatMap(privateKeyBytes -> securityBackend.sign(privateKeyBytes, data));
    }

    @Override
    public final Single<Boolean> verifyData(byte[] publicKey, byte[] data, byte[] signature) {
        // A StatusCode of 0 becomes true and every other code becomes false (see toBoolean).
        return securityBackend.verify(publicKey, data, signature)
            .map(KeyStoreSecurityProvider::toBoolean);
    }

    @Override
    public final Flowable<TlsSession> tlsStateChanged() {
        // Each emitted state is rebuilt through toTlsState, and the two state getters below use
        // the same mapping.
        return securityBackend.tlsStateChanges().map(KeyStoreSecurityProvider::toTlsState);
    }

    @Override
    public final Flowable<DesfireResult> desfireAuthenticationStateChanged() {
        return securityBackend.desfireStateChanges().map(KeyStoreSecurityProvider::toDesfireState);
    }

    @Override
    public final Single<TlsSession> getTlsState() {
        return securityBackend.currentTlsState().map(KeyStoreSecurityProvider::toTlsState);
    }

    @Override
    public final Single<SecurityController.OperationResult> tlsWriteData(byte[] data) {
        // Reads the handler's current state first, so a write on a session that is not open
        // returns TLS_SESSION_CLOSED without calling sendData.
        return tlsSessionHandler.currentSessionState()
                                .flatMap((TlsSession state) -> writeTls(data, state));
    }

    private SingleSource<? extends SecurityController.OperationResult> writeTls(final byte[] data, final TlsSession state) throws Exception {
        // Only OPEN sends data, and any other state short-circuits.
        if (state.getState() == TlsSession.SessionState.OPEN) {
            return tlsSessionHandler.sendData(data).map(KeyStoreSecurityProvider::toOperationResult);
        } else {
            return Single.just(SecurityController.OperationResult.TLS_SESSION_CLOSED);
        }
    }

    @Override
    public final Flowable<UnencryptedData> tlsDataReceived() {
        // Returns the processor current at call time. After a receive error it is replaced, so a
        // caller must call again to follow later sessions.
        return tlsDataProcessor;
    }

    @Override
    public final Flowable<UnencryptedData> desfireDataReceived(VirtualKeyPrivate virtualKey) {
        return desfireDataProcessor;
    }

    @Override
    public final void reset() {
        // Resets only the key store client; TLS forwarding and the DESFire key cache are left as
        // they are.
        keyStoreClient.reset();
    }

    @Override
    public final Single<SecurityController.SessionResult> openSession(final TlsCommunication tlsCommunication,
                                                                      final VirtualKeyPrivate virtualKey,
                                                                      final boolean clientFlag) {
        // Stored before anything else, so updateTlsCommunication sees the new flag even if the
        // open later fails.
        this.clientFlag = clientFlag;
        // Decoding happens at call time rather than at subscription, so a malformed Base64 key
        // throws IllegalArgumentException from openSession itself. A null key is passed on as
        // null.
        byte[] sharedDevicePublicKey = virtualKey.getSharedDevicePublicKey() != null ?
            Base64.decode(virtualKey.getSharedDevicePublicKey(), Base64.DEFAULT) : null;

        // Forwarding starts only after the handler reports the open result, and the TlsCode is
        // then mapped to a SessionResult (0 gives SUCCESSFUL).
        return keyStoreClient.fetchKeyMaterial(!virtualKey.isFlagClientDevicePublicKeyOnline())
            .flatMap((KeyMaterial keyMaterial) -> openTlsSession(sharedDevicePublicKey, tlsCommunication, clientFlag, virtualKey, keyMaterial))
            .doOnSuccess(this::startTlsDataForwarding)
            .map(KeyStoreSecurityProvider::toSessionResult);
    }

    private SingleSource<TlsCode> openTlsSession(final byte[] sharedDevicePublicKey,
                                                     final TlsCommunication tlsCommunication,
                                                     final boolean clientFlag,
                                                     final VirtualKeyPrivate virtualKey,
                                                     final KeyMaterial keyMaterial) throws Exception {
        // A null slot id becomes 0; any other value is narrowed to a byte, so a slot id of 300 is
        // sent as 44.
        return tlsSessionHandler.open(
                keyMaterial.getKeyBytes(),
                sharedDevicePublicKey,
                new TlsConfig(
                        tlsCommunication,
                        clientFlag,
                        Utils.isNull(virtualKey.getSlotId()) ? 0 : virtualKey.getSlotId().byteValue()
                )
        );
    }

    private void startTlsDataForwarding(TlsCode code) throws Exception {
        // Subscribe only once. Later successful opens reuse the existing forwarding until
        // closeSession disposes it or the stream fails.
        if (code.isSuccess() && tlsDataSubscription == null) {
            // Each received payload is wrapped in UnencryptedData before it reaches whichever
            // processor is current when this subscription is created.
            tlsDataSubscription = tlsSessionHandler.receive()
                                                       .map(UnencryptedData::new)
                                                       .subscribe(tlsDataProcessor::onNext, this::tlsReceiveFailed);
        }
    }

    private void tlsReceiveFailed(Throwable error) throws Exception {
        // The next successful open starts forwarding again, into a new processor.
        tlsDataSubscription = null;
        // The old processor is set aside and replaced before onError, so a subscriber that calls
        // tlsDataReceived again from its error handler gets the new processor and not the
        // terminated one.
        PublishProcessor<UnencryptedData> failed = tlsDataProcessor;
        tlsDataProcessor = PublishProcessor.create();
        failed.onError(error);
    }

    @Override
    public final void updateTlsCommunication(TlsCommunication tlsCommunication, VirtualKeyPrivate virtualKey) {
        // Uses the clientFlag from the last openSession, or true if there was none, and applies
        // the same null-slot rule as openTlsSession.
        tlsSessionHandler.updateConfig(new TlsConfig(tlsCommunication, clientFlag, Utils.isNull(virtualKey.getSlotId()) ? 0 : virtualKey.getSlotId().byteValue()));
    }

    /**
     * Synchronized so that two callers cannot both see a null keyMaterialFlowable and start two
     * fetches. cacheKeyMaterial and clearKeyMaterial take the same lock.
     */
    @Override
    public final synchronized Single<DesfireResult> startDesfireAuthentication(final DesfireCommunication desfireCommunication,
                                                                               final VirtualKeyPrivate virtualKey,
                                                                               final byte[] slotID) {

        // The serial number is cast to int and split into four bytes for the write request. The
        // resulting Single is zipped with authentication in buildDesfireAuthentication.
        byte[] serial = Utils.intToByteArray((int) virtualKey.getSerialNumber(), 4);
        final Single<DesfireWriteDataResponse> writeSerial =
            desfireCommunication.writeData(DesfireWriteDataRequest.build(serial[0], serial[1], serial[2], serial[3]));

        // Check for cached key material. If this is available, reuse it, otherwise
        // retrieve the key material from the keystore
        if (cachedKeyMaterial != null) {
            // The cached path clears the cache when authentication finishes, whether it succeeds
            // or fails, so the next call fetches again.
            return Single.just(cachedKeyMaterial)
                         .flatMap(keyMaterial -> authenticateAndClearOnTerminate(desfireCommunication, virtualKey, slotID, writeSerial, keyMaterial));
        }

        // If no shared publisher has been defined, then create one so we can be notified on completion
        // of the key fetch request; the fetched key material is cached and cleared again after the configured delay
        if (keyMaterialFlowable == null) {
            // replay(1) lets concurrent callers wait on one fetch and hands its result to a caller
            // that subscribes after it. Subscription happens on the single keyMaterialScheduler
            // thread, so fetches are started one at a time. The emitter completes after its item.
            keyMaterialFlowable = Flowable.<KeyMaterial>create(e -> emitKeyMaterial(virtualKey, e), BackpressureStrategy.LATEST).replay(1).autoConnect().subscribeOn(keyMaterialScheduler);

            // This side subscription connects the shared flowable, which starts the fetch, and
            // caches the emitted material. After keyMaterialDelay it clears both the cache and the
            // flowable, so material fetched at time t with 5 SECONDS is dropped by t+5s unless a
            // successful authentication clears it first. A fetch error is logged here.
            keyMaterialFlowable.map(this::cacheKeyMaterial)
                               .delay(keyMaterialDelay, keyMaterialDelayUnit)
                               .doOnNext(this::clearKeyMaterial)
                               .subscribe(KeyStoreSecurityProvider::logKeyMaterialDeleted,
                                          KeyStoreSecurityProvider::logKeyMaterialDeleteError);
        }

        // The fresh-fetch path clears only on success, so after a failed authentication the cached
        // material stays until the delayed clear. firstOrError fails with NoSuchElementException
        // if the flowable completes empty.
        return keyMaterialFlowable.firstOrError().flatMap(keyMaterial -> authenticateAndClearOnSuccess(desfireCommunication, virtualKey, slotID, writeSerial, keyMaterial));
    }

    private SingleSource<? extends DesfireResult> authenticateAndClearOnTerminate(final DesfireCommunication desfireCommunication, final VirtualKeyPrivate virtualKey, final byte[] slotID, final Single<DesfireWriteDataResponse> writeData, final KeyMaterial keyMaterial) throws Exception {
        // doOnTerminate covers both success and error.
        return buildDesfireAuthentication(desfireCommunication, virtualKey, slotID, writeData, keyMaterial).doOnTerminate(this::clearKeyMaterial);
    }

    private SingleSource<? extends DesfireResult> authenticateAndClearOnSuccess(final DesfireCommunication desfireCommunication, final VirtualKeyPrivate virtualKey, final byte[] slotID, final Single<DesfireWriteDataResponse> writeSerial, final KeyMaterial keyMaterial) throws Exception {
        // doOnSuccess leaves the cache in place when authentication fails.
        return buildDesfireAuthentication(desfireCommunication, virtualKey, slotID, writeSerial, keyMaterial).doOnSuccess(this::clearKeyMaterial);
    }

    private void emitKeyMaterial(VirtualKeyPrivate virtualKey, FlowableEmitter<KeyMaterial> e) throws Exception {
        // A fetch error is logged, drops the shared flowable so the next call fetches again, and
        // is then passed to the emitter, so waiting callers fail with it.
        keyStoreClient.fetchKeyMaterial(!virtualKey.isFlagClientDevicePublicKeyOnline())
                      .doOnSuccess(keyMaterial -> pushKeyMaterial(e, keyMaterial))
                      .doOnError(error -> clearKeyMaterial())
                      .doOnError(e::tryOnError)
                      .subscribe(KeyStoreSecurityProvider::logKeyMaterialRetrieved,
                                 KeyStoreSecurityProvider::logKeyMaterialError);
    }

    private static void pushKeyMaterial(FlowableEmitter<KeyMaterial> e, KeyMaterial keyMaterial) throws Exception {
        // The item is skipped if downstream has cancelled. Completing right after the item lets
        // firstOrError and the delayed-clear chain finish.
        if (!e.isCancelled()) {
            e.onNext(keyMaterial);
        }
        e.onComplete();
    }

    private static void logKeyMaterialRetrieved(KeyMaterial keyMaterial) throws Exception {
        Plop.i("KeyMaterial retrieved");
    }

    private static void logKeyMaterialError(Throwable error) throws Exception {
        Plop.e(error, "Error retrieving keyMaterial");
    }

    /**
     * Synchronized so that caching cannot interleave with a clear or with the check in
     * startDesfireAuthentication.
     */
    private synchronized KeyMaterial cacheKeyMaterial(KeyMaterial keyMaterial) throws Exception {
        this.cachedKeyMaterial = keyMaterial;
        return keyMaterial;
    }

    private static void logKeyMaterialDeleted(KeyMaterial keyMaterial) throws Exception {
        Plop.d("keyMaterial deleted");
    }

    private static void logKeyMaterialDeleteError(Throwable error) throws Exception {
        Plop.e("Error deleting keyMaterial");
    }

    private Single<DesfireResult> buildDesfireAuthentication(final DesfireCommunication desfireCommunication, final VirtualKeyPrivate virtualKey, final byte[] slotID, final Single<DesfireWriteDataResponse> writeSerial, final KeyMaterial keyMaterial) {
        // zip subscribes to both the serial write and the authentication and emits only the
        // authentication result once both succeed. An error from either one fails the whole
        // Single. Here the key is decoded inside the stream, so bad Base64 becomes a Single error.
        return Single.zip(writeSerial,
            desfireSession.authenticate(virtualKey.getSharedDevicePublicKey() != null ? Base64.decode(virtualKey.getSharedDevicePublicKey().getBytes(), Base64.DEFAULT) : null,
                keyMaterial.getKeyBytes(),
                slotID,
                desfireCommunication), (__, auth) -> auth);
    }

    @Override
    public final void setKeyStoreDurationDelayForTest(int delayForTest) {
        // Passes the delay to the client only; keyMaterialDelay in this class is unchanged.
        keyStoreClient.setKeyStoreDurationDelay(delayForTest);
    }

    @Override
    public final void resetDesfireAuthentication() {
        // Closes the DESFire session only; cached key material and the shared fetch are kept.
        desfireSession.close();
    }

    @Override
    public final void closeSession() {
        // Forwarding is disposed before the handler closes, so no terminal event from the closing
        // stream reaches tlsDataProcessor. Nulling the field lets the next successful open
        // subscribe again, and existing subscribers stay attached.
        if (tlsDataSubscription != null) {
            tlsDataSubscription.dispose();
            tlsDataSubscription = null;
        }
        tlsSessionHandler.close();
    }

    @Override
    public final Single<String> getPublicKey(boolean isClientDevice) {
        // Fetches with the negated flag, like signData, and returns the key body produced by
        // toPemString.
        return keyStoreClient.fetchKeyMaterial(!isClientDevice)
                             .map(KeyMaterial::getPublicKeyBytes)
                             .map(KeyStoreSecurityProvider::toPemString);
    }

    // Strips the PEM header, footer and line breaks so only the Base64 body remains
    private static String toPemString(final byte[] bytes) throws Exception {
        // For example, the bytes of "-----BEGIN PUBLIC KEY-----\nAAAA\nBBBB\n-----END PUBLIC
        // KEY-----\n\0" become "AAAABBBB". The footer is removed only when the trailing NUL is
        // present; without it the result is "AAAABBBB-----END PUBLIC KEY-----".
        return new String(bytes, StandardCharsets.UTF_8)
                .replace("-----BEGIN PUBLIC KEY-----\n", "")
                .replace("\n-----END PUBLIC KEY-----\n\0", "")
                .replace("\n", "");
    }

    @Override
    public final Single<KeyVault.State> checkVaultState() {
        return keyStoreClient.checkVault();
    }

    private static SecurityController.OperationResult toOperationResult(final TlsCode sendResult) throws Exception {
        // Any non-success code collapses to ERROR_UNKNOWN.
        if (sendResult.isSuccess()) {
            return SecurityController.OperationResult.SUCCESSFUL;
        } else {
            return SecurityController.OperationResult.ERROR_UNKNOWN;
        }
    }

    private static SecurityController.SessionResult toSessionResult(final TlsCode code) throws Exception {
        // For example, -2 maps to INVALID_KEY and -3 to TLS_ALERT, while -1 and every other
        // unlisted code give ERROR_UNKNOWN.
        switch (code.getValue()) {
            case 0:
                return SecurityController.SessionResult.SUCCESSFUL;
            case -2:
                return SecurityController.SessionResult.INVALID_KEY;
            case -3:
                return SecurityController.SessionResult.TLS_ALERT;
            default:
                return SecurityController.SessionResult.ERROR_UNKNOWN;
        }
    }

    private static Boolean toBoolean(final StatusCode resultCode) throws Exception {
        // Only 0 yields TRUE; the -1 and -2 cases return the same FALSE as the default.
        switch (resultCode.getValue()) {
            case 0:
                return Boolean.TRUE;
            case -1:
                return Boolean.FALSE;
            case -2:
                return Boolean.FALSE;
            default:
                return Boolean.FALSE;
        }
    }

    private static TlsSession toTlsState(final TlsSession sessionState) throws Exception {
        // Builds a new TlsSession by copying the state and alert level by enum name and the alert
        // description by its code.
        return TlsSession.of(TlsSession.SessionState.valueOf(sessionState.getState().name()),
                              TlsSession.AlertLevel.valueOf(sessionState.getAlertLevel().name()),
                              TlsSession.AlertDescription.fromCode(sessionState.getAlertDescription().getCode()));
    }

    private static DesfireResult toDesfireState(final DesfireResult desfireStatus) throws Exception {
        // Builds a new DesfireResult by copying the auth state and the error by enum name.
        return DesfireResult.of(DesfireResult.AuthState.valueOf(desfireStatus.getState().name()),
                                                DesfireResult.DesfireError.valueOf(desfireStatus.getError().name()));
    }

    /**
     * Three overloads with the same body, so the clear can be passed as a Consumer of KeyMaterial,
     * a Consumer of DesfireResult, or an Action.
     */
    private synchronized void clearKeyMaterial(final KeyMaterial keyMaterial) throws Exception {
        // Dropping the flowable along with the cache makes the next startDesfireAuthentication
        // fetch again instead of replaying old material.
        cachedKeyMaterial = null;
        keyMaterialFlowable = null;
    }

    private synchronized void clearKeyMaterial(DesfireResult desfireAuthenticationState) throws Exception {
        cachedKeyMaterial = null;
        keyMaterialFlowable = null;
    }

    private synchronized void clearKeyMaterial() throws Exception {
        cachedKeyMaterial = null;
        keyMaterialFlowable = null;
    }
}
