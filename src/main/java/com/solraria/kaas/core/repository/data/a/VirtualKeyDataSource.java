/*
 * Declares virtual key operations: loading all keys, looking keys up by id, streaming key lists,
 * saving pending keys, and creating, updating or revoking a key from a JSON request object.
 */
package com.solraria.kaas.core.repository.data.a;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Remote or cached access to virtual keys. Single methods emit one result or an error; observeKeys
 * returns a Flowable that may emit many lists.
 */
public interface VirtualKeyDataSource {

  Single<List<VirtualKeyEntity>> fetchKeys();

  Single<List<VirtualKeyEntity>> findKeys(String virtualKeyId);

  Single<VirtualKeyEntity> findKey(String virtualKeyId, boolean includeEncryptedSharedSymmetricKey);

  Flowable<List<VirtualKeyEntity>> observeKeys();

  Single<List<VirtualKeyEntity>> saveKeys(List<VirtualKeyEntity> pendingVirtualKeys);

  Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest parameters);

  Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest parameters);

  /**
   * Revocation emits a RevokeVirtualKeyJsonResponse rather than a VirtualKeyEntity, unlike create
   * and update.
   */
  Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest jsonRequest);

  /**
   * Runs synchronously and returns nothing, so callers get no completion or error signal from it.
   */
  void clearKeys();
}
