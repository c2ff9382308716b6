/*
 * Returns the stored virtual keys as a one-item Flowable, after checking each key's middleware
 * signature. An open-session check comes first. Then the selected key is looked up, the key list
 * is read, and ECU messages are fetched for the shared device IDs. Next, every key's fields are
 * packed into bytes and verified against its signature. Finally the selected key is checked again,
 * so the BLE device can be disconnected if it has vanished, and the list is mapped to public
 * VirtualKey objects. The selectedKey field carries the selected key from the first lookup to that
 * last check.
 */
package com.solraria.kaas.library.operation;

import android.util.Base64;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.exception.SecurityException;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.UseCase;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class GetVirtualKeysOperation extends UseCase<List<VirtualKey>, Object> {

    private final SecurityController securityController;
    /**
     * Supplies the SESSION_OPEN flag checked before any work and the Base64 MIDDLEWARE_PUBLIC key
     * used to verify every key's signature.
     */
    private final KaasPreferences sessionState;
    private final VirtualKeyMapper virtualKeyMapper;
    private final VirtualKeyRepository virtualKeyRepository;
    private final EcuMessageRepository ecuMessageRepository;
    private final SelectedVirtualKeySource virtualKeyProvider;
    private final KaasBleClient bleClient;
    /**
     * Written in the first flatMap when the selected key has a Bluetooth name, and read in the
     * last step to find the device to disconnect; the code here never resets it to null.
     */
    private VirtualKeyPrivate selectedKey;

    @Inject
    public GetVirtualKeysOperation(JobExecutor executor, KaasInstance kaasInstance, SecurityController securityController, KaasPreferences sessionState, VirtualKeyMapper virtualKeyMapper, VirtualKeyRepository virtualKeyRepository, EcuMessageRepository ecuMessageRepository, CloseSession closeSession, SelectedVirtualKeySource virtualKeyProvider, KaasBleClient bleClient) {
        // closeSession is handed to the UseCase base and not kept here.
        super(executor, closeSession);
        this.securityController = securityController;
        this.sessionState = sessionState;
        this.virtualKeyMapper = virtualKeyMapper;
        this.virtualKeyRepository = virtualKeyRepository;
        this.ecuMessageRepository = ecuMessageRepository;
        this.virtualKeyProvider = virtualKeyProvider;
        this.bleClient = bleClient;
    }

    @Override
    protected final Flowable<List<VirtualKey>> buildFlowable(Object t) {
        // Fails at once with SessionClosedException, before any repository, security or BLE call
        // is made.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // Any error from the selected-key lookup becomes an empty VirtualKeyPrivate, so a missing
        // selection does not stop the key list from loading.
        return virtualKeyProvider.getSelectedVirtualKey().onErrorResumeNext(new Function<Throwable, SingleSource<? extends VirtualKeyPrivate>>() {
            @Override
            public SingleSource<? extends VirtualKeyPrivate> apply(Throwable throwable) throws Exception {
                // For all cases, return an empty VirtualKey.
                return Single.just(new VirtualKeyPrivate());
            }
        })
                .flatMap(new Function<VirtualKeyPrivate, SingleSource<? extends List<VirtualKeyPrivate>>>() {
                    @Override
                    public SingleSource<? extends List<VirtualKeyPrivate>> apply(VirtualKeyPrivate virtualKeyPrivate) throws Exception {
                        // The empty fallback key is only stored if it has a Bluetooth name, so
                        // selectedKey is only set from a key that names a device.
                        if (virtualKeyPrivate.getBluetoothName() != null) {
                            selectedKey = virtualKeyPrivate;
                        }
                        // firstOrError takes only the first list the repository emits; if the
                        // stream completes without one, the chain fails with
                        // NoSuchElementException.
                        return virtualKeyRepository.getVirtualKeys().firstOrError();
                    }
                })
                .flatMap(new Function<List<VirtualKeyPrivate>, SingleSource<? extends List<VirtualKeyPrivate>>>() {
                    @Override
                    public SingleSource<? extends List<VirtualKeyPrivate>> apply(List<VirtualKeyPrivate> keys) throws Exception {
                        // Collect the distinct, non-empty shared device identifiers
                        final List<String> sharedDeviceIds = new ArrayList<>();
                        for (VirtualKeyPrivate key : keys) {
                            // Keeps each ID once and skips null or empty ones; for example, IDs
                            // "A", "", null, "A", "B" give ["A", "B"].
                            if (!sharedDeviceIds.contains(key.getSharedDeviceId()) && key.getSharedDeviceId() != null && key.getSharedDeviceId().length() != 0) {
                                sharedDeviceIds.add(key.getSharedDeviceId());
                            }
                        }

                        // As there is no identifiers, just return the key list.
                        if (sharedDeviceIds.size() == 0) {
                            // With no IDs, the ECU message repository is not queried.
                            return Single.just(keys);
                        }

                        // Query ECU messages repository
                        return ecuMessageRepository.getEcuMessages(sharedDeviceIds)
                                .map(new Function<List<?>, List<VirtualKeyPrivate>>() {
                                    @Override
                                    public List<VirtualKeyPrivate> apply(List<?> ecuMessages) throws Exception {
                                        // The fetched ECU messages are dropped and the same key
                                        // list passes on, but an error from getEcuMessages still
                                        // fails the whole chain.
                                        return keys;
                                    }
                                });
                    }
                })
                // Split the list to deal with each objects to validate.
                .flattenAsFlowable(new Function<List<VirtualKeyPrivate>, Iterable<VirtualKeyPrivate>>() {
                    // Emits each key on its own, so every key gets its own signature check in the
                    // next flatMap.
                    @Override
                    public Iterable<VirtualKeyPrivate> apply(List<VirtualKeyPrivate> virtualKeyPrivates) throws Exception {
                        return virtualKeyPrivates;
                    }
                })
                .flatMap(new Function<VirtualKeyPrivate, Publisher<? extends VirtualKeyPrivate>>() {
                    // Because flatMap merges the inner results, toList gathers keys in the order
                    // their verifications finish; that can differ from the repository order if
                    // verifyData completes asynchronously.
                    @Override
                    public Publisher<? extends VirtualKeyPrivate> apply(VirtualKeyPrivate vkp) throws Exception {
                        // The middleware public key is read and decoded again for each key.
                        byte[] middlewarePublicKey = Base64.decode(sessionState.getString(KaasPreferences.Key.MIDDLEWARE_PUBLIC, null), Base64.DEFAULT);
                        List<byte[]> data = new ArrayList<>();
                        // The fields are appended in a fixed order that forms the signed message,
                        // so reordering, adding or dropping one changes the bytes and makes
                        // verification fail.
                        data.add(vkp.getId().getBytes());
                        // Serial number is cast to int and written as 4 bytes.
                        data.add(KaasInstance.toBytes((int)vkp.getSerialNumber(), 4)); // for serialNumber attribute
                        // Milliseconds become whole seconds before the int cast; for example,
                        // 1,000,000,000,000 ms gives 1,000,000,000 s.
                        data.add(KaasInstance.toBytes((int)(vkp.getIntervalStartDate().getMillis() / 1000L), 4)); // for interval-start-date (UNIX seconds)
                        data.add(KaasInstance.toBytes((int)(vkp.getIntervalEndDate().getMillis() / 1000L), 4)); // for interval-end-date (UNIX seconds)
                        data.add(vkp.getSharedDeviceId().getBytes());
                        data.add(vkp.getBluetoothName().getBytes()); // bluetooth-name
                        data.add(Base64.decode(vkp.getSharedDevicePublicKey(), Base64.DEFAULT)); // shared device public key in bytes
                        // ECU message version takes a single byte.
                        data.add(KaasInstance.toBytes((int)vkp.getEcuMessageVersion(), 1));
                        // The online flag is encoded as one byte, 0x01 for true and 0x00 for
                        // false.
                        if (vkp.isFlagClientDevicePublicKeyOnline()) {
                            data.add(new byte[]{0x01});
                        } else {
                            data.add(new byte[]{0x00});
                        }
                        data.add(vkp.getClientDeviceActionsAllowed().getBytes());
                        // Number of allowed actions takes 4 bytes.
                        data.add(KaasInstance.toBytes(vkp.getClientDeviceNumberOfActionsAllowed(), 4));

                        // The first pass sums the lengths of the non-null parts, so the buffer is
                        // allocated at its exact size.
                        int size = 0;
                        for (byte[] dataComponent : data) {
                            if (dataComponent != null) {
                                size += dataComponent.length;
                            }
                        }

                        // The second pass copies the parts back to back; for example, parts of 36,
                        // 4 and 4 bytes land at offsets 0, 36 and 40 of a 44-byte buffer.
                        byte[] dataToVerify = new byte[size];
                        int position = 0;
                        for (byte[] dataComponent : data) {
                            if (dataComponent != null) {
                                System.arraycopy(dataComponent, 0, dataToVerify, position, dataComponent.length);
                                position += dataComponent.length;
                            }
                        }
                        // The middleware signature is stored as Base64 and decoded to the raw
                        // bytes verifyData expects.
                        byte[] signature = Base64.decode(vkp.getSignatureMiddleware(), Base64.DEFAULT);

                        return securityController.verifyData(middlewarePublicKey, dataToVerify, signature)
                                .flatMap(new Function<Boolean, SingleSource<?extends VirtualKeyPrivate>>() {
                                    @Override
                                    public SingleSource<? extends VirtualKeyPrivate> apply(Boolean isValid) throws Exception {
                                        // A false result becomes a SecurityException, which ends
                                        // the merged stream, so one bad signature fails the whole
                                        // call instead of dropping only that key.
                                        if (isValid) {
                                            return Single.just(vkp);
                                        } else {
                                            return Single.error(new SecurityException("Invalid virtual key signature"));
                                        }
                                    }
                                })
                                .toFlowable();
                    }
                })
                .toList()
                .flatMap(new Function<List<VirtualKeyPrivate>, SingleSource<? extends List<VirtualKeyPrivate>>>() {
                    // After verification the selected key is looked up again: if it is still
                    // found, the verified list passes through unchanged; on any error the list is
                    // still returned.
                    @Override
                    public SingleSource<? extends List<VirtualKeyPrivate>> apply(final List<VirtualKeyPrivate> list) throws Exception {
                        return virtualKeyProvider.getSelectedVirtualKey().map(new Function<VirtualKeyPrivate, List<VirtualKeyPrivate>>() {
                            @Override
                            public List<VirtualKeyPrivate> apply(VirtualKeyPrivate key) throws Exception {
                                return list;
                            }
                        }).onErrorResumeNext(new Function<Throwable, SingleSource<? extends List<VirtualKeyPrivate>>>() {
                            @Override
                            public SingleSource<? extends List<VirtualKeyPrivate>> apply(Throwable throwable) throws Exception {

                                // Only a VirtualKeyException leads to a disconnect attempt; any
                                // other error just lets the list through.
                                if (throwable instanceof VirtualKeyException) {
                                    Plop.w("Virtual key selected is no more available.");
                                    // Selected key was available but no more, disconnect if necessary
                                    if (selectedKey != null && selectedKey.getBluetoothName() != null) {
                                        // The device is found by the Bluetooth name captured in
                                        // the first step, and nothing is done if the BLE client
                                        // returns no device for it.
                                        KaasDevice kaasDevice = bleClient.getKaasDevice(selectedKey.getBluetoothName());
                                        if (kaasDevice != null) {
                                            Plop.w("KaaS SDK will be disconnected from KaaS Device as the selected key is no more available.");
                                            kaasDevice.disconnect();
                                        }
                                    }
                                }
                                return Single.just(list);
                            }
                        });
                    }
                })
                .map(new Function<List<VirtualKeyPrivate>, List<VirtualKey>>() {
                    @Override
                    public List<VirtualKey> apply(List<VirtualKeyPrivate> virtualKey) throws Exception {
                        // Converts the verified private keys into the public VirtualKey list,
                        // which toFlowable then emits as the single item.
                        return virtualKeyMapper.transform(virtualKey);
                    }
                })
                .toFlowable();
    }

    @Override
    protected final String getName() {
        return "GetVirtualKeys";
    }
}
