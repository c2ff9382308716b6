/*
 * Turns a public CreateVirtualKeyRequest into the repository's JSON request, sends it through
 * VirtualKeyRepository and hands back the mapped result. The executor and CloseSession only go to
 * the UseCase superclass; the session flag, mapper and repository are kept for buildSingle. The
 * session flag is read on every build, so a session closed after injection is still noticed.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Creates a virtual key through the repository and returns it mapped to the public VirtualKey
 * type. Fails with SessionClosedException, without any request, while the session is closed.
 */
public class CreateVirtualKey extends UseCase<VirtualKey, CreateVirtualKeyRequest> {

    private final VirtualKeyRepository virtualKeyRepository;
    private final VirtualKeyMapper virtualKeyMapper;
    private final KaasPreferences sessionState;

    @Inject
    public CreateVirtualKey(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState, VirtualKeyMapper virtualKeyMapper, VirtualKeyRepository virtualKeyRepository, CloseSession closeSession) {
        super(executor, closeSession);
        this.sessionState = sessionState;
        this.virtualKeyMapper = virtualKeyMapper;
        this.virtualKeyRepository = virtualKeyRepository;
    }

    @Override
    protected final Single<VirtualKey> buildSingle(CreateVirtualKeyRequest request) {
        // The flag is read when the Single is built, before any request object exists, so a closed
        // session costs no network call.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            // Returned as a failed Single instead of thrown, so the subscriber receives it through
            // onError like any repository failure.
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // The builder arguments are positional and must follow its parameter order. The module
        // type travels as a string and becomes the enum by constant name, e.g. "RABBIT" gives
        // ModuleType.RABBIT. A name that is no constant makes valueOf throw
        // IllegalArgumentException, and null makes it throw NullPointerException; either is raised
        // from buildSingle itself, not through the Single.
        CreateVirtualKeyJsonRequest jsonRequest = new CreateVirtualKeyJsonRequest.Builder(
                request.getSharedDeviceId(),
                request.getBluetoothName(),
                ModuleType.valueOf(request.getSharedDeviceModuleType()),
                request.getValidityStartDate(),
                request.getValidityEndDate(),
                request.getAccessDeviceNumberOfActionsAllowed(),
                request.getAccessDeviceActionsAllowed(),
                request.getFlagAccessDevicePublicKeyOnline()
        ).build();

        // map applies transform only to a successful result; repository errors pass through to the
        // subscriber unchanged.
        return virtualKeyRepository.createVirtualKey(jsonRequest)
                .map(virtualKeyMapper::transform);
    }

    @Override
    protected final String getName() {
        return "CreateVirtualKey";
    }
}
