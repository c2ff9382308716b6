package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.data.a.EcuMessageSource;

import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * ECU commands go through the command queue of {@link EcuMessageSource}.
 */
@Singleton
public class EcuCommandDataRepository implements EcuCommandRepository {

    private final EcuMessageSource dataSource;

    @Inject
    public EcuCommandDataRepository(EcuMessageSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommands) {
        return dataSource.createEcuMessage().sendCommands(ecuCommands);
    }

    @Override
    public void evictAll() {
        dataSource.createEcuMessage().clearCommands();
    }
}
