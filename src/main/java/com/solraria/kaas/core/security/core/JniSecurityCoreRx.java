/*
 * Wraps a native security core in RxJava types so that its calls run off the caller's thread.
 * One-shot calls become Singles that run on subscription and succeed once the core returns or
 * invokes a callback, skipping the result if the subscriber has already disposed. Continuous
 * callbacks become shared Flowables cached in fields, built on the first request and cleared when
 * their last subscriber cancels, so a later request builds a fresh one. Three single-thread
 * schedulers split the work between key and signing calls, tls calls and streams, and desfire
 * calls and streams, and each scheduler runs its tasks one at a time in the order they are
 * submitted.
 */
package com.solraria.kaas.core.security.core;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public final class JniSecurityCoreRx {
  private final JniSecurityCore core = new JniSecurityCore();
  /**
   * Each cached Flowable field is null until its getter first runs, and becomes null again after
   * its last subscriber cancels.
   */
  private Flowable<byte[]> tlsFlowable;
  private Flowable<byte[]> desfireFlowable;
  private Flowable<byte[]> deviceIdFlowable;
  private Flowable<TlsSession> distinctFlowable;
  private Flowable<DesfireResult> commandFlowable;

  /**
   * A single-thread executor runs every call routed here one after another on one thread, named
   * from the given prefix. The tls and desfire work has its own threads, so those calls do not
   * queue behind these.
   */
  private final Scheduler jniScheduler = Schedulers.from(Executors.newSingleThreadExecutor(
      new RxThreadFactory("kaas-jni")));
  private final Scheduler tlsScheduler = Schedulers.from(Executors.newSingleThreadExecutor(
      new RxThreadFactory("kaas-jni-tls")));
  private final Scheduler desfireScheduler = Schedulers.from(Executors.newSingleThreadExecutor(
      new RxThreadFactory("kaas-jni-desfire")));

  public final Single<EccKeypair> getKeyPair() {
    // The core call runs on subscription, on the JNI scheduler like the other native calls.
    return Single.fromCallable(() -> core.setEncodedCommand()).subscribeOn(jniScheduler);
  }

  public final Single<byte[]> sign(final byte[] ephemeralPublicKey,
      final byte[] keystorePublicKey) {
    // Single.create reports any exception thrown by the core call through onError instead of
    // onSuccess.
    return Single.<byte[]>create(emitter -> sign(ephemeralPublicKey, keystorePublicKey, emitter))
        .subscribeOn(jniScheduler);
  }
  private void sign(byte[] ephemeralPublicKey, byte[] keystorePublicKey,
      SingleEmitter e) throws Exception {
    byte[] sharedDeviceId = core.getSharedDeviceId(ephemeralPublicKey, keystorePublicKey);
    // A result that arrives after the subscriber has disposed is dropped rather than emitted.
    if (!e.isDisposed()) {
      e.onSuccess(sharedDeviceId);
    }
  }

  public final Single<StatusCode> verify(byte[] sharedSecret,
      byte[] timeEncodedNodeId, byte[] ephemeralPublicKey) {
    return Single.<StatusCode>create(emitter -> verify(sharedSecret, timeEncodedNodeId,
                                                ephemeralPublicKey, emitter))
        .subscribeOn(jniScheduler);
  }
  private void verify(byte[] sharedSecret, byte[] timeEncodedNodeId,
      byte[] ephemeralPublicKey,
      SingleEmitter e) throws Exception {
    // The core returns an int, which is turned into a status through StatusCode.of before it is
    // emitted.
    int whitelistResult = core.setEncodedCommand(sharedSecret, timeEncodedNodeId,
                                          ephemeralPublicKey);
    if (!e.isDisposed()) {
      e.onSuccess(StatusCode.of(whitelistResult));
    }
  }

  // Shared stream is created lazily and dropped again once the last subscriber cancels.
  public final Flowable<byte[]> getTlsFlowable() {
    if (tlsFlowable == null) {
      // With DROP, bytes that arrive while no subscriber has outstanding requests are thrown away
      // rather than buffered.
      tlsFlowable = Flowable.create(this::subscribeTls, BackpressureStrategy.DROP)
          .subscribeOn(tlsScheduler)
          .doOnCancel(this::clearTlsFlowable)
          .share();
    }
    return tlsFlowable;
  }
  private void subscribeTls(FlowableEmitter<byte[]> emitter) throws Exception {
    // Cancellation is checked only once, before the callback is registered; after that, every
    // value from the callback goes straight to onNext.
    if (!emitter.isCancelled()) {
      core.getEncodedCommand((JniSecurityCore.getSharedDeviceId) emitter::onNext);
    }
  }
  private void clearTlsFlowable() throws Exception {
    tlsFlowable = null;
  }

  public final Flowable<byte[]> getDesfireFlowable() {
    if (desfireFlowable == null) {
      desfireFlowable = Flowable.create(this::subscribeDesfire, BackpressureStrategy.DROP)
          .subscribeOn(desfireScheduler)
          .doOnCancel(this::clearDesfireFlowable)
          .share();
    }
    return desfireFlowable;
  }
  private void subscribeDesfire(FlowableEmitter<byte[]> emitter) throws Exception {
    if (!emitter.isCancelled()) {
      core.setSharedDeviceId((JniSecurityCore.getSharedDeviceId) emitter::onNext);
    }
  }
  private void clearDesfireFlowable() throws Exception {
    desfireFlowable = null;
  }

  public final Flowable<byte[]> getTlsReceivedDataFlowable() {
    if (deviceIdFlowable == null) {
      // This stream uses the same tls thread as getTlsFlowable and the tls Singles, so its
      // registration waits for any tls task submitted before it.
      deviceIdFlowable = Flowable.create(this::subscribeDeviceId, BackpressureStrategy.DROP)
          .subscribeOn(tlsScheduler)
          .doOnCancel(this::clearDeviceIdFlowable)
          .share();
    }
    return deviceIdFlowable;
  }
  private void subscribeDeviceId(FlowableEmitter<byte[]> emitter) throws Exception {
    if (!emitter.isCancelled()) {
      core.setSharedDeviceId((JniSecurityCore.setEncodedCommand) emitter::onNext);
    }
  }
  private void clearDeviceIdFlowable() throws Exception {
    deviceIdFlowable = null;
  }

  public final Single<StatusCode> processTlsData(byte[] data) {
    return Single.<StatusCode>create(emitter -> processTlsData(data, emitter))
        .subscribeOn(tlsScheduler);
  }
  private void processTlsData(byte[] data, SingleEmitter<StatusCode> e) throws Exception {
    // Because this runs on the tls scheduler, it is ordered after any tls call that was subscribed
    // earlier.
    int result = core.EcuCommandPrivate(data);
    if (!e.isDisposed()) {
      e.onSuccess(StatusCode.of(result));
    }
  }

  public final Single<StatusCode> processDesfireData(byte[] data) {
        return Single.<StatusCode>create(emitter -> processDesfireData(data, emitter))
            .subscribeOn(desfireScheduler);
  }
  private void processDesfireData(byte[] data, SingleEmitter<StatusCode> e) throws Exception {
        // The same single thread carries the desfire streams and calls, so this runs only after
        // earlier desfire tasks have finished.
        int result = core.getSharedDeviceId(data);
    if (!e.isDisposed()) {
      e.onSuccess(StatusCode.of(result));
    }
  }

  public final Single<TlsSession> getTlsState() {
    // Single.just takes a value that is already computed, so the core is queried at the moment
    // getTlsState is called, on the caller's thread. Every subscriber to the returned Single then
    // sees that one snapshot.
    return Single.just(core.getSharedDeviceId());
  }

  public final Flowable<TlsSession> getTlsStateFlowable() {
    if (distinctFlowable == null) {
      // LATEST keeps only the newest state when downstream lags behind. distinctUntilChanged then
      // drops any state equal to the one just before it, so A, A, B is emitted as A, B.
      distinctFlowable = Flowable.create(this::subscribeDistinct, BackpressureStrategy.LATEST)
          .distinctUntilChanged()
          .subscribeOn(tlsScheduler)
          .doOnCancel(this::clearDistinctFlowable)
          .share();
    }
    return distinctFlowable;
  }
  private void subscribeDistinct(FlowableEmitter<TlsSession> e) throws Exception {
    core.getEncodedCommand((JniSecurityCore.setSharedDeviceId) deviceId -> emitId(e, deviceId));
  }
  /**
   * Unlike the byte streams, these state streams check for cancellation on every state they
   * deliver.
   */
  private static void emitId(FlowableEmitter<TlsSession> emitter, TlsSession deviceId) {
    if (!emitter.isCancelled()) {
      emitter.onNext(deviceId);
    }
  }
  private void clearDistinctFlowable() throws Exception {
    distinctFlowable = null;
  }

  public final Flowable<DesfireResult> getDesfireStateFlowable() {
    if (commandFlowable == null) {
      commandFlowable = Flowable.create(this::subscribeCommand, BackpressureStrategy.LATEST)
          .distinctUntilChanged()
          .subscribeOn(desfireScheduler)
          .doOnCancel(this::clearCommandFlowable)
          .share();
    }
    return commandFlowable;
  }
  private void subscribeCommand(FlowableEmitter<DesfireResult> e) throws Exception {
    core.getSharedDeviceId(command -> emitCommand(e, command));
  }
  private static void emitCommand(FlowableEmitter<DesfireResult> emitter,
      DesfireResult command) {
    if (!emitter.isCancelled()) {
      emitter.onNext(command);
    }
  }
  private void clearCommandFlowable() throws Exception {
    commandFlowable = null;
  }

  public final Single<TlsCode> startTlsHandshake(byte[] privateKey, byte[] peerPublicKey) {
    return Single.<TlsCode>create(emitter -> startTlsHandshake(privateKey, peerPublicKey, emitter))
        .subscribeOn(tlsScheduler);
  }
  private void startTlsHandshake(byte[] privateKey, byte[] peerPublicKey,
      SingleEmitter<TlsCode> e) throws Exception {
    // The Single succeeds from inside the callback, so it finishes only when the core invokes that
    // callback; a code that arrives after disposal is ignored.
    core.getSharedDeviceId(privateKey, peerPublicKey, result -> emitHandshakeResult(e, result));
  }
  private static void emitHandshakeResult(SingleEmitter<TlsCode> e, int result) {
    if (!e.isDisposed()) {
      e.onSuccess(TlsCode.of(result));
    }
  }

  public final Single<DesfireResult> startDesfireAuthentication(byte[] ephemeralPublicKey,
      byte[] keystorePublicKey, byte[] nodeId) {
    return Single.<DesfireResult>create(emitter -> startDesfireAuthentication(ephemeralPublicKey, keystorePublicKey, nodeId, emitter))
        .subscribeOn(desfireScheduler);
  }
  private void startDesfireAuthentication(byte[] ephemeralPublicKey, byte[] keystorePublicKey,
      byte[] nodeId, SingleEmitter<DesfireResult> e) throws Exception {
    core.setSharedDeviceId(ephemeralPublicKey, keystorePublicKey, nodeId,
                           (code, serial) -> emitCombined(e, code, serial));
  }
  /**
   * code is mapped to an AuthState and serial to a DesfireError, each through its own fromCode,
   * and the two are combined into one DesfireResult.
   */
  private static void emitCombined(SingleEmitter<DesfireResult> e, int code, int serial) {
    if (!e.isDisposed()) {
      e.onSuccess(
          DesfireResult
              .of(DesfireResult.AuthState.fromCode(code),
                                 DesfireResult.DesfireError.fromCode(serial)));
    }
  }

  public final Single<TlsCode> writeTlsData(byte[] data) {
    return Single.<TlsCode>create(emitter -> writeTlsData(data, emitter))
        .subscribeOn(tlsScheduler);
  }
  private void writeTlsData(byte[] data, SingleEmitter<TlsCode> e) throws Exception {
    int result = core.setEncodedCommand(data);
    if (!e.isDisposed()) {
      e.onSuccess(TlsCode.of(result));
    }
  }

  public final Single<Boolean> closeTls() {
    return Single.<Boolean>create(this::closeTls).subscribeOn(tlsScheduler);
  }
  private void closeTls(SingleEmitter<Boolean> e) throws Exception {
    // The Single emits true once the core call returns. If the call throws, create reports the
    // exception through onError instead.
    core.setSharedDeviceId();
    if (!e.isDisposed()) {
      e.onSuccess(true);
    }
  }

  public final Single<Boolean> closeDesfire() {
    return Single.<Boolean>create(this::closeDesfire).subscribeOn(desfireScheduler);
  }
  private void closeDesfire(SingleEmitter<Boolean> e) throws Exception {
    // This runs on the desfire thread, so it takes effect only after desfire tasks that were
    // subscribed earlier have finished.
    core.getEncodedCommand();
    if (!e.isDisposed()) {
      e.onSuccess(true);
    }
  }
}
