/*
 * Relays commands the device announces to the backend. Each notification on a matching resource
 * triggers a GET back to the device, and successful responses are Base64-encoded into
 * EcuCommandPrivate objects. These are collected into ten-second batches and posted through the
 * repository. One subscription is kept per instance: observeEcuCommands replaces any running one
 * and stopObserving ends it. A failed individual request is logged and dropped, so the stream
 * keeps running.
 */
package com.solraria.kaas.library.internal.synchronisation;

import android.util.Base64;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

public final class EcuCommandSender {
    private final EcuCommandRepository ecuCommandRepository;
    /**
     * The single running command pipeline; an error reaching logError terminates it, and it then
     * stays disposed until observeEcuCommands is called again.
     */
    private Disposable subscription;

    @Inject
    public EcuCommandSender(EcuCommandRepository ecuCommandRepository) {
        this.ecuCommandRepository = ecuCommandRepository;
    }

    public final void observeEcuCommands(TransferService transferService, VirtualKeyPrivate virtualKey) {
        // Disposes any previous pipeline so that two observers never forward the same
        // notifications twice.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // Commands notified by the device are fetched, then forwarded to Keycore in batches every ten seconds
        subscription =
                transferService.observeResource(new Notification.Builder("se\\/get\\/[1-9]+").build())
                        .map(response -> buildRequest(virtualKey, response))
                        .flatMap(request -> sendRequest(transferService, request))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .filter(response -> isSuccessful(response))
                        .map(response -> toEcuCommand(virtualKey, response))
                        .buffer(10, TimeUnit.SECONDS)
                        .flatMap(this::sendEcuCommands)
                        .subscribe(EcuCommandSender::onSent,
                                   EcuCommandSender::logError);
    }

    private static Publisher<Response> sendRequest(TransferService transferService, Request request) throws Exception {
        return transferService.send(request)
                .toFlowable()
                .onErrorResumeNext(EcuCommandSender::onSendError);
    }

    /**
     * Replacing a failed send with an empty Flowable drops that one command instead of terminating
     * the whole observation.
     */
    private static Publisher<Response> onSendError(Throwable e) throws Exception {
        Plop.w(e);
        return Flowable.empty();
    }

    /**
     * Responses with a non-success error code are filtered out and never reach the backend.
     */
    private static boolean isSuccessful(Response response) throws Exception {
        return response.getErrorCode().isSuccessful();
    }

    private static void logError(Throwable throwable) throws Exception {
        Plop.e(throwable);
    }

    public final void stopObserving() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private Publisher<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommands) throws Exception {
        if (!ecuCommands.isEmpty()) {
            Plop.d("Sending %d ecu commands to Keycore...", ecuCommands.size());
            return ecuCommandRepository.sendEcuCommands(ecuCommands)
                                       .toFlowable()
                                       .doOnNext(EcuCommandSender::logSendResult);
        }
        return Flowable.just(true);
    }

    private static void logSendResult(Boolean isSent) throws Exception {
        if (isSent) {
            Plop.i("Ecu commands was successfully sent to Keycore");
        } else {
            Plop.w("Ecu commands was not successfully sent to Keycore");
        }
    }

    private static EcuCommandPrivate toEcuCommand(VirtualKeyPrivate virtualKey,
                                                 Response response) throws Exception {
        EcuCommandPrivate ecuCommand = new EcuCommandPrivate();
        ecuCommand.setSharedDeviceId(virtualKey.getSharedDeviceId());
        // NO_WRAP produces the encoding without line breaks.
        ecuCommand.setEncodedCommand(Base64.encodeToString(response.getContent(), Base64.NO_WRAP));
        return ecuCommand;
    }

    private static Request buildRequest(VirtualKeyPrivate virtualKey,
                                        Response response) throws Exception {
        // RCK_2 modules are read back from the exact notified resource, while other module types
        // always use the fixed se/get resource. For example, a notification on se/get/4 leads to
        // GET se/get/4 on RCK_2 but to GET se/get otherwise.
        URI uri = virtualKey.getSharedDeviceModuleType() == ModuleType.RCK_2
                                       ? URI.create(response.getResource())
                                       : URI.create("se/get");

        return new Request.Builder(uri)
                .get()
                .timeout(5, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Batch outcomes are already logged in logSendResult, so the subscriber has nothing more to
     * do.
     */
    private static void onSent(Boolean isSent) throws Exception {
    }
}
