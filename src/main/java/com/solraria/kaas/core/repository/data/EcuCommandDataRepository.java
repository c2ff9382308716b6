/*
 * Forwards the sending and clearing of ECU commands to a data source created by the injected
 * provider, with no mapping in between.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.data.a.EcuCommandDataSourceProvider;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * ECU commands go through the command queue of {@link EcuCommandDataSourceProvider}.
 */
@Singleton
public class EcuCommandDataRepository implements EcuCommandRepository {

    private final EcuCommandDataSourceProvider dataSource;

    @Inject
    public EcuCommandDataRepository(EcuCommandDataSourceProvider dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommands) {
        // A data source is requested from the provider on each call instead of being kept in a
        // field, and the Single it returns is passed back unchanged.
        return dataSource.createEcuCommandDataSource().sendCommands(ecuCommands);
    }

    @Override
    public void evictAll() {
        // Returns void, so the caller gets no result or error object for the clear.
        dataSource.createEcuCommandDataSource().clearCommands();
    }
}
