/*
 * Sends an update for one virtual key and returns the key from the repository response as a public
 * VirtualKey. The update requires an open session. The request is built from the caller's fields
 * and uses either the key ID or the integrator ID as its identifier.
 */
package com.solraria.kaas.library.operation;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.UseCase;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import javax.inject.Inject;

public class UpdateVirtualKeyOperation extends UseCase<VirtualKey, UpdateVirtualKeyRequest> {

    private final VirtualKeyRepository virtualKeyRepository;
    private final VirtualKeyMapper virtualKeyMapper;
    private final KaasPreferences sessionState;

    @Inject
    public UpdateVirtualKeyOperation(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState, VirtualKeyMapper virtualKeyMapper, VirtualKeyRepository virtualKeyRepository, CloseSession closeSession) {
        // closeSession goes to the UseCase base; only the preferences, mapper and repository are
        // kept.
        super(executor, closeSession);
        this.sessionState = sessionState;
        this.virtualKeyMapper = virtualKeyMapper;
        this.virtualKeyRepository = virtualKeyRepository;
    }

    @Override
    protected final Single<VirtualKey> buildSingle(UpdateVirtualKeyRequest updateVirtualKeyRequest) {
        // With the session closed, an error Single comes back, and no request is built or sent.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        UpdateVirtualKeyJsonRequest jsonRequest;

        // The key ID takes priority: when it is non-null, any integrator ID is ignored. The other
        // six values are passed in the same order in both branches.
        if (updateVirtualKeyRequest.getId() != null) {
            jsonRequest = new UpdateVirtualKeyJsonRequest.Builder(
                    updateVirtualKeyRequest.getId(),
                    updateVirtualKeyRequest.getVersion(),
                    updateVirtualKeyRequest.getValidityStartDate(),
                    updateVirtualKeyRequest.getValidityEndDate(),
                    updateVirtualKeyRequest.getAccessDeviceNumberOfActionsAllowed(),
                    updateVirtualKeyRequest.getAccessDeviceActionsAllowed(),
                    updateVirtualKeyRequest.getFlagAccessDevicePublicKeyOnline()
            ).build();
        } else {
            // Used only when getId is null, so the integrator ID fills the builder's first
            // argument; if both are null, the builder receives null.
            jsonRequest = new UpdateVirtualKeyJsonRequest.Builder(
                    updateVirtualKeyRequest.getIntegratorId(),
                    updateVirtualKeyRequest.getVersion(),
                    updateVirtualKeyRequest.getValidityStartDate(),
                    updateVirtualKeyRequest.getValidityEndDate(),
                    updateVirtualKeyRequest.getAccessDeviceNumberOfActionsAllowed(),
                    updateVirtualKeyRequest.getAccessDeviceActionsAllowed(),
                    updateVirtualKeyRequest.getFlagAccessDevicePublicKeyOnline()
            ).build();
        }

        // The repository returns the updated key, which is mapped to the public type; any
        // repository error passes to the caller unchanged.
        return virtualKeyRepository.updateVirtualKey(jsonRequest)
                .map(new Function<VirtualKeyPrivate, VirtualKey>() {
                    @Override
                    public VirtualKey apply(VirtualKeyPrivate virtualKeyPrivate) throws Exception {
                        return virtualKeyMapper.transform(virtualKeyPrivate);
                    }
                })
                ;
    }

    @Override
    protected final String getName() {
        return "UpdateVirtualKey";
    }
}
