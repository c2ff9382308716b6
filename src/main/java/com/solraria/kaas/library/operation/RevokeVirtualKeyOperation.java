/*
 * Revokes one virtual key by its ID, but only while the SDK session is open. The outcome is
 * reduced to one of two public results: OK or REVOCATION_FAILED.
 */
package com.solraria.kaas.library.operation;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.VirtualKeyRevocationResult;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.UseCase;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import javax.inject.Inject;

public class RevokeVirtualKeyOperation extends UseCase<RevokeVirtualKeyResult, RevokeVirtualKeyRequest> {

    private final VirtualKeyRepository virtualKeyRepository;
    private final KaasPreferences sessionState;

    @Inject
    public RevokeVirtualKeyOperation(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState, VirtualKeyRepository virtualKeyRepository, CloseSession closeSession) {
        super(executor, closeSession);
        this.sessionState = sessionState;
        this.virtualKeyRepository = virtualKeyRepository;
    }

    @Override
    protected final Single<RevokeVirtualKeyResult> buildSingle(RevokeVirtualKeyRequest revokeVirtualKeyRequest) {
        // A closed session returns an error Single, and the repository is not called.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // Only the ID is taken from the caller's request to build the JSON request.
        RevokeVirtualKeyJsonRequest jsonRequest = new RevokeVirtualKeyJsonRequest.Builder(revokeVirtualKeyRequest.getId()).build();

        return virtualKeyRepository.revokeVirtualKey(jsonRequest)
                .map(new Function<VirtualKeyRevocationResult, RevokeVirtualKeyResult>() {
                    @Override
                    public RevokeVirtualKeyResult apply(VirtualKeyRevocationResult virtualKeyRevocationResult) throws Exception {
                        // Only SUCCESSFUL maps to OK; every other revocation result, including any
                        // constant added later, becomes REVOCATION_FAILED.
                        switch (virtualKeyRevocationResult) {
                            case SUCCESSFUL:
                                return RevokeVirtualKeyResult.OK;
                            default:
                                return RevokeVirtualKeyResult.REVOCATION_FAILED;
                        }
                    }
                })
                ;
    }

    @Override
    protected final String getName() {
        return "RevokeVirtualKey";
    }
}
