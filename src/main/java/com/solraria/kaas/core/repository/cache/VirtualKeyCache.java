package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Virtual keys as the backend last gave them.
 */
public interface VirtualKeyCache extends Parcelable {
    Flowable<List<VirtualKeyEntity>> observeAll();

    /**
     * The keys with this id; an empty list when there is none.
     */
    Single<List<VirtualKeyEntity>> findAll(String id);

    /**
     * The key with this id; fails with NoSuchElementException when there is none.
     */
    Single<VirtualKeyEntity> find(String id, boolean full);

    void putAll(List<VirtualKeyEntity> virtualKeys);

    /**
     * Removes the stale keys and stores the fresh ones, in one transaction.
     */
    void replace(List<VirtualKeyEntity> stale, List<VirtualKeyEntity> fresh);

    void update(VirtualKeyEntity virtualKey);

    void updateAll(List<VirtualKeyEntity> virtualKeys);

    void clear();
}
