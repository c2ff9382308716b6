package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Remote access to virtual keys. Single methods emit one result or an error; observeVirtualKeys
 * returns a Flowable that may emit many lists.
 */
public interface VirtualKeyRemoteDataSource {

  Single<List<VirtualKeyEntity>> fetchVirtualKeys();

  Single<List<VirtualKeyEntity>> getVirtualKeys(String gsmaOp);

  /**
   * The flag asks for the encrypted shared symmetric key to be included in the loaded entity.
   */
  Single<VirtualKeyEntity> loadVirtualKey(String virtualKeyId, boolean includeEncryptedSharedSymmetricKey);

  Flowable<List<VirtualKeyEntity>> observeVirtualKeys();

  /**
   * Takes the locally pending keys and resolves to a list of keys after syncing.
   */
  Single<List<VirtualKeyEntity>> syncVirtualKeys(List<VirtualKeyEntity> pendingVirtualKeys);

  Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest parameters);

  Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest parameters);

  Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest jsonRequest);

  void clearVirtualKeys();
}
