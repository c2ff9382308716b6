package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.dependencies.Dependencies;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.SelectedKeySource;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.session.SessionState;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Use case that returns the currently selected key, mapped to the public VirtualKey type. The
 * parameters are ignored.
 */
public class GetSelectedVirtualKey extends UseCase<VirtualKey, Object> {

    private final SessionState sessionState;
    private final VirtualKeyMapper virtualKeyMapper;
    private final SelectedKeySource selectedKeySource;

    /**
     * kaasInstance is injected but not kept.
     */
    @Inject
    public GetSelectedVirtualKey(Dependencies dependencies, KaasInstance kaasInstance, SessionState sessionState,
                                 VirtualKeyMapper virtualKeyMapper,
                                 SelectedKeySource selectedKeySource) {
        super(dependencies);
        this.sessionState = sessionState;
        this.virtualKeyMapper = virtualKeyMapper;
        this.selectedKeySource = selectedKeySource;
    }

    @Override
    protected final Single<VirtualKey> execute(Object parameters) {
        // A closed session fails as an error Single before the key source is queried.
        if (!sessionState.isInState(SessionState.State.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        return selectedKeySource.getSelectedKey()
                .map(virtualKeyPrivate -> virtualKeyMapper.toVirtualKey(virtualKeyPrivate));
    }

    @Override
    protected final String getName() {
        return "GetSelectedVirtualKey";
    }
}
