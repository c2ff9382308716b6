/*
 * Resolves the selected virtual key for callers of the SDK. If the session flag in preferences is
 * set, it reads the key from the selected-key source and maps the internal key to the external
 * VirtualKey type. Otherwise it yields an error and the source is never read.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

public class GetSelectedVirtualKey extends UseCase<VirtualKey, Object> {

    private final KaasPreferences sessionState;
    private final VirtualKeyMapper virtualKeyMapper;
    private final SelectedVirtualKeySource selectedKeySource;

    @Inject
    public GetSelectedVirtualKey(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState,
                                 VirtualKeyMapper virtualKeyMapper,
                                 SelectedVirtualKeySource selectedKeySource) {
        super(executor);
        this.sessionState = sessionState;
        this.virtualKeyMapper = virtualKeyMapper;
        this.selectedKeySource = selectedKeySource;
    }

    /**
     * The session check runs before the source is touched. A closed session comes back as an error
     * Single holding SessionClosedException rather than as a thrown exception, so subscribers
     * receive it through onError.
     */
    @Override
    protected final Single<VirtualKey> buildSingle(Object parameters) {
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        return selectedKeySource.getSelectedVirtualKey()
                .map(virtualKeyPrivate -> virtualKeyMapper.transform(virtualKeyPrivate));
    }

    @Override
    protected final String getName() {
        return "GetSelectedVirtualKey";
    }
}
