/*
 * Injected singleton that holds a VirtualKeyCache and a RestApi and hands out two
 * VirtualKeyDataSource views built on that same cache object. One is remote and uses both; the
 * other is cache-only and takes just the cache. It is also Parcelable: the cache and then the
 * RestApi are written, and they are read back in the same order.
 */
package com.solraria.kaas.core.repository.data.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VirtualKeyProvider implements Parcelable {
    private final com.solraria.kaas.core.repository.cache.VirtualKeyCache cache;
    private final RestApi restApi;

    @Inject
    public VirtualKeyProvider(final com.solraria.kaas.core.repository.cache.VirtualKeyCache cache,
                              final RestApi restApi) {
        this.cache = cache;
        this.restApi = restApi;
    }

    public VirtualKeyDataSource remoteDataSource() {
        // Each call creates a new instance, but every instance receives this singleton's cache
        // object.
        return new VirtualKeyRemoteDataSource(restApi, cache);
    }

    public VirtualKeyDataSource cacheDataSource() {
        return new VirtualKeyCacheDataSource(cache);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor.
        dest.writeParcelable(this.cache, flags);
        dest.writeParcelable(this.restApi, flags);
    }

    protected VirtualKeyProvider(Parcel in) {
        this.cache = in.readParcelable(com.solraria.kaas.core.repository.cache.VirtualKeyCache.class.getClassLoader());
        this.restApi = in.readParcelable(RestApi.class.getClassLoader());
    }

    public static final Parcelable.Creator<VirtualKeyProvider> CREATOR = new Parcelable.Creator<VirtualKeyProvider>() {
        @Override
        public VirtualKeyProvider createFromParcel(Parcel source) {
            return new VirtualKeyProvider(source);
        }

        @Override
        public VirtualKeyProvider[] newArray(int size) {
            return new VirtualKeyProvider[size];
        }
    };
}
