package com.solraria.kaas.library.operation;

import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.usecase.CreateSessionRequestToken;
import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.UseCase;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import javax.inject.Inject;

/**
 * Creates a request token once the previous session has been closed. Unlike the other operations
 * here, the base class is built without a session fallback.
 */
public class CreateSessionRequestTokenOperation extends UseCase<SessionRequest, Boolean> {

    private final CloseSession closeSession;
    private final CreateSessionRequestToken createSessionRequestToken;

    @Inject
    public CreateSessionRequestTokenOperation(JobExecutor executor, KaasInstance kaasInstance, CloseSession closeSession, CreateSessionRequestToken createSessionRequestToken) {
        super(executor);
        this.closeSession = closeSession;
        this.createSessionRequestToken = createSessionRequestToken;
    }

    @Override
    protected final Single<SessionRequest> buildSingle(final Boolean generatePopKey) {
        // The close result is ignored. If closing fails, no token is created and the error is
        // passed on.
        return closeSession.buildSingle(null)
                .flatMap(new Function<Boolean, SingleSource<SessionRequest>>() {
                    @Override
                    public SingleSource<SessionRequest> apply(Boolean ready) throws Exception {
                        return createSessionRequestToken.buildSingle(generatePopKey);
                    }
                })
                ;
    }

    @Override
    protected final String getName() {
        return "CreateSessionRequestToken";
    }
}
