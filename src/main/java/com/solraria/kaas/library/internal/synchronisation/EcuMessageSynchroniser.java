/*
 * Pushes stored ECU messages for a shared device to the device over the transfer service, sending
 * only those whose serial number exceeds the last message id the device reports. synchronise reads
 * the current list once and asks the device for its last id, but only when the list is non-empty.
 * It then filters and sorts by serial, posts each message in order and folds the responses into
 * one SyncResult. lastMessageId is instance state shared by fetchMessageId and filterNewMessages,
 * and it keeps its previous value when the device query fails. observeEcuMessages exposes the
 * repository's ongoing stream so callers can run synchronise on each change.
 */
package com.solraria.kaas.library.internal.synchronisation;

import android.util.Base64;

import com.common.core.model.sync.SyncResult;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class EcuMessageSynchroniser {
    private static final URI SET_URI = URI.create("se/set");
    private static final URI MSG_ID_URI = URI.create("se/msg_id");

    private final EcuMessageRepository ecuMessageRepository;
    private final Scheduler scheduler;
    /**
     * Starts at 0, so before any successful query every message with a positive serial counts as
     * new.
     */
    private long lastMessageId = 0;

    @Inject
    public EcuMessageSynchroniser(EcuMessageRepository ecuMessageRepository) {
        this.ecuMessageRepository = ecuMessageRepository;
        // A dedicated thread used only for subscribing to the repository stream in
        // observeEcuMessages.
        this.scheduler = Schedulers.newThread();
    }

    public final Single<SyncResult> synchronise(TransferService transferService, VirtualKeyPrivate virtualKey) {
        return ecuMessageRepository.getEcuMessages(virtualKey.getSharedDeviceId())
                .doOnNext(list -> Plop.d("KaaS SDK retrieved %d ecu messages from internal database.", list.size()))
                .firstOrError()
                .flatMap(ecuMessages -> fetchMessageId(transferService, ecuMessages))
                .map(this::filterNewMessages)
                .map(EcuMessageSynchroniser::sortBySerial)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flattenAsObservable(ecuMessagePrivates -> ecuMessagePrivates)
                .map(EcuMessageSynchroniser::toRequest)
                .concatMap(request -> sendRequest(transferService, request))
                .toList()
                .map(this::toSyncResult);
    }

    private SingleSource<List<EcuMessagePrivate>> fetchMessageId(TransferService transferService,
                                                           List<EcuMessagePrivate> ecuMessages) {
        // An empty list skips the msg_id query, leaves lastMessageId unchanged and ends as a
        // successful result, because allSucceeded returns true for no responses.
        if (!ecuMessages.isEmpty()) {
            return transferService.send(new Request.Builder(MSG_ID_URI).get().build())
                                  .map(response -> updateMessageId(ecuMessages, response));
        }

        return Single.just(ecuMessages);
    }

    private List<EcuMessagePrivate> updateMessageId(List<EcuMessagePrivate> ecuMessages,
                                                    Response response) throws Exception {
        if (response.getErrorCode().isSuccessful()) {
            // On a non-success code the previous id is kept; for example, a stored 7 still filters
            // out serials 1 to 7.
            this.lastMessageId = Utils.uint32(response.getContent());
        }

        Plop.d("Message id is %d", lastMessageId);
        return ecuMessages;
    }

    public final Flowable<List<EcuMessagePrivate>> observeEcuMessages(VirtualKeyPrivate virtualKey) {
        Plop.d("Observing ecu messages from Keycore started...");

        return ecuMessageRepository.getEcuMessages(virtualKey.getSharedDeviceId())
                                   .onBackpressureDrop()
                                   .subscribeOn(scheduler);

    }

    private static ObservableSource<Response> sendRequest(TransferService transferService, Request request) throws Exception {
        return transferService.send(request).toObservable();
    }

    private static Request toRequest(EcuMessagePrivate ecuMessage) throws Exception {
        Plop.v("Sending ecu message: (%d)", ecuMessage.getSerialNumber());
        return new Request.Builder(SET_URI)
                .post(Base64.decode(ecuMessage.getEncodedMessage(), Base64.DEFAULT))
                .timeout(8000, TimeUnit.MILLISECONDS)
                .build();
    }

    private static int compareBySerial(EcuMessagePrivate ecuMessage, EcuMessagePrivate otherMessage) {
        return Long.compare(ecuMessage.getSerialNumber(), otherMessage.getSerialNumber());
    }

    private static List<EcuMessagePrivate> sortBySerial(List<EcuMessagePrivate> list) throws Exception {
        // Sorts in place, so the list passed in is itself reordered.
        Collections.sort(list, EcuMessageSynchroniser::compareBySerial);
        return list;
    }

    // Keeps only the messages the device has not received yet
    private List<EcuMessagePrivate> filterNewMessages(List<EcuMessagePrivate> ecuMessages) throws Exception {
        List<EcuMessagePrivate> newEcuMessages = new ArrayList<>();

        for (EcuMessagePrivate ecuMessage : ecuMessages) {
            // Strictly greater than the device id: with lastMessageId 5, serials 3, 5, 6 and 9
            // give 6 and 9.
            if (ecuMessage.getSerialNumber() > lastMessageId) {
                newEcuMessages.add(ecuMessage);
            }
        }

        Plop.v("KaaS SDK will send %d to the device", newEcuMessages.size());
        return newEcuMessages;
    }

    private static boolean allSucceeded(List<Response> responseList) {
        // No responses means nothing needed sending, which counts as success.
        if (responseList.isEmpty())
            return true;

        boolean hasError = false;
        for (Response response : responseList) {
            // Compares against NO_ERROR directly instead of using isSuccessful; any single
            // mismatch makes the whole result unsuccessful.
            if (response.getErrorCode() != SegProtocolError.NO_ERROR) {
                hasError = true;
            }
        }

        return !hasError;
    }

    private SyncResult toSyncResult(List<Response> responseList) throws Exception {
        return new SyncResult(allSucceeded(responseList));
    }
}
