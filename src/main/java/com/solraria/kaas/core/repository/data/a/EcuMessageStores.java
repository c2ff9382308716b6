/*
 * Hands out ECU message stores built from one injected cache and REST client. remoteDataSource
 * pairs the client with that cache and writes fetched messages into it, while cacheDataSource
 * reads the same cache, so the two stay in step. Each accessor call builds a new store object over
 * the shared references, and the pair can be written to and restored from an Android Parcel.
 */
package com.solraria.kaas.core.repository.data.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.data.source.EcuMessageDataStore;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton holding the one cache both ECU message sources are built on. Each accessor call makes
 * a new source.
 */
@Singleton
public class EcuMessageStores implements Parcelable {
    private final com.solraria.kaas.core.repository.cache.EcuMessageCache cache;
    private final RestApi restApi;

    @Inject
    public EcuMessageStores(final com.solraria.kaas.core.repository.cache.EcuMessageCache cache,
                            final RestApi restApi) {
        this.cache = cache;
        this.restApi = restApi;
    }

    /**
     * Fetches from the API and mirrors the result into the shared cache, so a cache source made
     * later sees what this one stored.
     */
    public final EcuMessageDataStore remoteDataSource() {
        return new com.solraria.kaas.core.repository.data.source.EcuMessageRemoteDataSource(restApi, cache);
    }

    /**
     * Reads only the shared cache, with no network call.
     */
    public EcuMessageDataStore cacheDataSource() {
        return new com.solraria.kaas.core.repository.data.source.EcuMessageCacheDataSource(cache);
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Write order must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.cache, flags);
        dest.writeParcelable(this.restApi, flags);
    }

    /**
     * Reads back in the order writeToParcel wrote: cache first, then RestApi.
     */
    protected EcuMessageStores(Parcel in) {
        this.cache = in.readParcelable(com.solraria.kaas.core.repository.cache.EcuMessageCache.class.getClassLoader());
        this.restApi = in.readParcelable(RestApi.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<EcuMessageStores> CREATOR = new Parcelable.Creator<EcuMessageStores>() {
        @Override
        public EcuMessageStores createFromParcel(Parcel source) {
            return new EcuMessageStores(source);
        }

        @Override
        public EcuMessageStores[] newArray(int size) {
            return new EcuMessageStores[size];
        }
    };
}
