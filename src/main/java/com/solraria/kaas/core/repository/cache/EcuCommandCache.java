/*
 * Persistent queue of ECU command entities. add and remove take any number of entities, getAll
 * reads them back as a Single, and clear empties the queue. Implementations must be Parcelable.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import io.reactivex.Single;

import java.util.List;

/**
 * Commands waiting to be sent to the backend.
 */
public interface EcuCommandCache extends Parcelable {
    void add(EcuCommandEntity... ecuCommands);

    Single<List<EcuCommandEntity>> getAll();

    void remove(EcuCommandEntity... ecuCommands);

    void clear();
}
