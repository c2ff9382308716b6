/*
 * Backend-facing VirtualKeyDataSource that keeps the VirtualKeyCache (the serialNumbers field) in
 * step with the server. Each read zips the server's key list with the cache's first snapshot and
 * passes both to mergeVirtualKeys, which hands the cache the server keys plus the local keys that
 * have no exact match on the server. The read then answers from the cache rather than from the
 * server reply. Create and update push the returned entity into the cache, and revoke reloads the
 * cached entries for the revoked id. The lookup, save and clear operations always throw.
 */
package com.solraria.kaas.core.repository.data.a;

import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

public final class VirtualKeyRemoteDataSource implements VirtualKeyDataSource {
    private final RestApi restApi;
    private final com.solraria.kaas.core.repository.cache.VirtualKeyCache serialNumbers;

    public VirtualKeyRemoteDataSource(final RestApi restApi,
                                final com.solraria.kaas.core.repository.cache.VirtualKeyCache cache) {
        this.restApi = restApi;
        this.serialNumbers = cache;
    }

    @Override
    public final Flowable<List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity>> observeKeys() {
        // zip waits for both sources, and an error from either fails the stream before the cache
        // is observed. After the one-time merge, flatMap switches to the cache's live stream.
        // ReplayingShare shares one upstream subscription and replays the last list to each new
        // subscriber.
        return Single.zip(restApi.getVirtualKeys(), serialNumbers.observeAll().firstOrError(),
                (it, it2) -> mergeVirtualKeys(it, it2))
                .toFlowable()
                .flatMap(it -> localPublisher(it))
                .compose(ReplayingShare.instance());
    }

    /**
     * The merged list is ignored; only the cache stream is returned.
     */
    private Publisher localPublisher(List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> it) throws Exception {
        return serialNumbers.observeAll();
    }

    @Override
    public final Single<List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity>> fetchKeys() {
        // Runs the same merge as observeKeys, but emits a single list read from the cache after
        // the merge instead of a live stream.
        return Single.zip(restApi.getVirtualKeys(), serialNumbers.observeAll().firstOrError(),
                (it, it2) -> mergeVirtualKeys(it, it2))
                .flatMap(it -> localKeys(it));
    }

    private SingleSource localKeys(List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> it) throws Exception {
        return serialNumbers.observeAll().firstOrError();
    }

    /**
     * Example: local keys are A v1 and B v2, and the server has A v1 and B v3. A matches, but B
     * differs in version, so differences is [B v2]. The cache then receives [B v2] and [A v1, B
     * v3], and the server list is returned. Every local key is compared with every server key.
     */
    private List mergeVirtualKeys(List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> remoteKeys,
                                  List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> localKeys) {
        // Differences between virtual keys from 2 items, 1st is serverside keys, 2nd is local cached keys
        final List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> differences = new ArrayList<>();

        for (com.solraria.kaas.core.repository.entity.VirtualKeyEntity localKey : localKeys) {
            boolean found = false;

            for (com.solraria.kaas.core.repository.entity.VirtualKeyEntity remoteKey : remoteKeys) {
                // A match needs both the same id and the same version; the same id alone is not
                // enough.
                if (remoteKey.getId().equals(localKey.getId())
                        && remoteKey.getVersion() == localKey.getVersion()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                differences.add(localKey);
            }
        }

        // Hand local keys missing on the server, together with the server keys, to the cache
        serialNumbers.replace(differences, remoteKeys);
        return remoteKeys;
    }

    /**
     * Clearing, lookups and saving are served only by VirtualKeyCacheDataSource. Here they always throw.
     */
    @Override
    public final void clearKeys() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity>> findKeys(String serialNumber) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> findKey(String serialNumber, boolean full) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity>> saveKeys(List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> serialNums) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest request) {
        // The cache is updated only after the server call succeeds; on an error it is left
        // unchanged.
        return restApi.createVirtualKey(request)
                .doOnSuccess(serialNumbers::update);
    }

    @Override
    public final Single<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest request) {
        return restApi.updateVirtualKey(request)
                .doOnSuccess(serialNumbers::update);
    }

    @Override
    public final Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest request) {
        // After the server accepts the revocation, the cached entries for the request id are
        // passed to updateAll, and then the server's response is emitted. An error from the cache
        // lookup fails the returned Single even though the server call already succeeded.
        return restApi.revokeVirtualKey(request)
                .flatMap(it -> revokeAndSync(request, it));
    }

    private SingleSource revokeAndSync(RevokeVirtualKeyJsonRequest request, RevokeVirtualKeyJsonResponse it) throws Exception {
        return serialNumbers.findAll(request.getId()).doOnSuccess(serialNumbers::updateAll)
                .map(it1 -> keepResponse(it, it1));
    }

    /**
     * Drops the cache list so callers receive the server's revoke response unchanged.
     */
    private static RevokeVirtualKeyJsonResponse keepResponse(RevokeVirtualKeyJsonResponse it, List<com.solraria.kaas.core.repository.entity.VirtualKeyEntity> it1) throws Exception {
        return it;
    }
}
