package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Storage for virtual_key. The write methods block the caller; observeAll is a live stream.
 */
public interface VirtualKeyDao {
    void insertVirtualKeys(VirtualKeyEntity... virtualKeys);

    void deleteVirtualKeys(VirtualKeyEntity... virtualKeys);

    void deleteAllVirtualKeys();

    Flowable<List<VirtualKeyEntity>> observeAll();

    List<VirtualKeyEntity> findById(String id);
}
