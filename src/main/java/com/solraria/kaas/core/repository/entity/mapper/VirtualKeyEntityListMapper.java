/*
 * Turns a list of virtual key rows into domain virtual keys, passing each row to its own row
 * mapper and keeping the input order.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps virtual key rows to the domain's virtual keys, in order.
 */
@Singleton
public class VirtualKeyEntityListMapper {

    private final VirtualKeyEntityMapper mapper = new VirtualKeyEntityMapper();

    @Inject
    public VirtualKeyEntityListMapper() {
    }

    /**
     * A null element yields a null entry, because the row mapper returns null for null. A null
     * list throws NullPointerException.
     */
    public List<VirtualKeyPrivate> transform(List<VirtualKeyEntity> entities) {
        List<VirtualKeyPrivate> result = new ArrayList<>();
        for (VirtualKeyEntity entity : entities) {
            result.add(mapper.transform(entity));
        }
        return result;
    }
}
