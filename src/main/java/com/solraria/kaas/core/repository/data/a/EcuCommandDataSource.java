/*
 * Turns the given commands into entities through the mapper, adds them to the command cache, then
 * reads the whole cache back and posts every cached entity in one RestApi request. A successful
 * post removes the posted entities from the cache. An ApiException switches to a fallback that
 * resends each cached entity on its own, drops the ones that fail, clears the cache and reports
 * TRUE. Any other error is passed on with the cache untouched, so those commands are posted again
 * by the next sendCommands call. If the cache is empty after adding, the result is FALSE and no
 * request is made.
 */
package com.solraria.kaas.core.repository.data.a;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;
import com.solraria.kaas.core.repository.exception.ApiException;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.EcuCommandJsonRequest;
import com.solraria.kaas.logging.Plop;

import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Arrays;
import java.util.List;

public final class EcuCommandDataSource implements EcuCommandDataStore {
    private final RestApi restApi;
    private final com.solraria.kaas.core.repository.cache.EcuCommandCache commandCache;
    private final EcuCommandPrivateDataMapper mapper;

    public EcuCommandDataSource(final RestApi restApi,
                            final com.solraria.kaas.core.repository.cache.EcuCommandCache cache,
                            final EcuCommandPrivateDataMapper mapper) {
        this.restApi = restApi;
        this.commandCache = cache;
        this.mapper = mapper;
    }

    @Override
    public final Single<Boolean> sendCommands(final List<com.solraria.kaas.core.EcuCommandPrivate> EcuCommands) {
        // The cast is needed because cacheCommands returns a raw SingleSource. What reaches
        // sendNewCommands is the full cache, not just the mapped input: with 2 entities left over
        // from a failed call and 3 new ones, all 5 are posted.
        return Single.just(EcuCommands)
                .map(it -> mapper.transform(it))
                .flatMap(it -> cacheCommands(it))
                .flatMap(it -> sendNewCommands(EcuCommands, (List<EcuCommandEntity>) it));
    }

    /**
     * Adding comes before reading so the new commands are part of the list that is posted.
     */
    private SingleSource cacheCommands(List<EcuCommandEntity> it) throws Exception {
        commandCache.add(it.toArray(new EcuCommandEntity[it.size()]));
        return commandCache.getAll();
    }

    private SingleSource sendNewCommands(List<com.solraria.kaas.core.EcuCommandPrivate> EcuCommands, List<EcuCommandEntity> it) throws Exception {
        // Reached when both the input list and the cache are empty, which matches the FALSE
        // meaning in EcuCommandDataStore.
        if (it.isEmpty()) {
            return Single.just(Boolean.FALSE);
        }
        // On success, every entity sent, earlier calls' included, is removed from the cache.
        // Errors go to handleError.
        return Single.just(it)
                .map(EcuCommandDataSource::buildRequest)
                .flatMap(restApi::sendEcuCommands)
                .doOnSuccess(it2 -> markSent(it, it2))
                .onErrorResumeNext(it3 -> handleError(it3));
    }

    private static EcuCommandJsonRequest buildRequest(List<EcuCommandEntity> it) throws Exception {
        return new EcuCommandJsonRequest.Builder(it).build();
    }

    /**
     * The server's Boolean is ignored, so the entities are removed for any successful reply, FALSE
     * included.
     */
    private void markSent(List<EcuCommandEntity> sentEcuCommands, Boolean it2) throws Exception {
        commandCache.remove(sentEcuCommands.toArray(new EcuCommandEntity[sentEcuCommands.size()]));
    }

    /**
     * Only ApiException triggers the fallback. concatMap posts cached entities one after another
     * in cache order, and toList waits for all of them. The cache is then cleared as a whole,
     * whatever each single post returned, and the result is always TRUE.
     */
    private SingleSource handleError(Throwable it3) throws Exception {
        if (it3 instanceof ApiException) {
            Plop.w("Some ECU command messages are wrong, cleaning them...");
            return commandCache.getAll()
                    .doOnSuccess(it4 -> logCommands(it4))
                    .flattenAsObservable(it5 -> asIterable(it5))
                    .concatMap(it6 -> sendSingle(it6))
                    .toList()
                    .doOnSuccess(it7 -> clearCache(it7))
                    .map(it8 -> toTrue(it8));
        }
        return Single.error(it3);
    }

    private static void logCommands(List<EcuCommandEntity> it4) throws Exception {
        Plop.v("Got %d ECU commands to send", it4.size());
    }

    /**
     * Builds a request holding just this one entity, so a rejected entity cannot fail the others.
     */
    private ObservableSource<Boolean> sendSingle(EcuCommandEntity it6) throws Exception {
        final EcuCommandJsonRequest singleJsonRequest = new EcuCommandJsonRequest.Builder(Arrays.asList(it6)).build();
        return restApi.sendEcuCommands(singleJsonRequest).toObservable()
                .onErrorResumeNext((Throwable it9) -> handleSingleError(it6, it9));
    }

    /**
     * Swallows any Throwable, not only ApiException, and emits TRUE so the concatMap stream keeps
     * going.
     */
    private ObservableSource<Boolean> handleSingleError(EcuCommandEntity it6, Throwable it9) throws Exception {
        Plop.w("Got Error for current ECU command: %s", it9.getLocalizedMessage());
        // Remove current invalid command from cache
        commandCache.remove(it6);
        return Single.just(Boolean.TRUE).toObservable();
    }

    /**
     * The list of per-command results is not used; clearing also drops entities whose single post
     * succeeded.
     */
    private void clearCache(List<Boolean> it7) throws Exception {
        commandCache.clear();
    }

    private static Boolean toTrue(List<Boolean> it8) throws Exception {
        return Boolean.TRUE;
    }

    /**
     * Discards every unsent command held in the cache.
     */
    @Override
    public final void clearCommands() {
        commandCache.clear();
    }

    private static Iterable<EcuCommandEntity> asIterable(List<EcuCommandEntity> it5) throws Exception {
        return it5;
    }
}
