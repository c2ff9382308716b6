package com.solraria.kaas.library.operation;

import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.OperationExecutor;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import javax.inject.Inject;

/**
 * Creates a request token once the operation queue has been acquired. Unlike the other operations
 * here, the base class is built without a queue.
 */
public class CreateSessionRequestTokenOperation extends BaseOperation<Object, Boolean> {

    private final OperationQueue requestTokenSource;
    private final RequestTokenProvider kaas;

    @Inject
    public CreateSessionRequestTokenOperation(OperationExecutor executor, KaasInstance kaasInstance, OperationQueue requestTokenSource, RequestTokenProvider kaas) {
        super(executor);
        this.requestTokenSource = requestTokenSource;
        this.kaas = kaas;
    }

    @Override
    protected final Single<Object> buildSingle(final Boolean generatePopKey) {
        // The acquired value is ignored. If acquire fails, no token is created and the error is
        // passed on.
        return requestTokenSource.acquire(null)
                .flatMap(new Function<Boolean, SingleSource<?>>() {
                    @Override
                    public SingleSource<?> apply(Boolean ready) throws Exception {
                        return kaas.createRequestToken(generatePopKey);
                    }
                })
                ;
    }

    @Override
    protected final String getName() {
        return "CreateSessionRequestToken";
    }
}
