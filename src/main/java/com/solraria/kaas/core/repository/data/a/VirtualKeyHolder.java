package com.solraria.kaas.core.repository.data.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.data.source.EcuMessageDataStore;
import com.solraria.kaas.core.repository.data.source.VirtualKeyCacheRepository;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton holding the one cache both virtual key sources are built on. Each accessor call makes
 * a new source.
 */
@Singleton
public class VirtualKeyHolder implements Parcelable {
    private final com.solraria.kaas.core.repository.cache.EcuMessageCache cache;
    private final RestApi restApi;

    @Inject
    public VirtualKeyHolder(final com.solraria.kaas.core.repository.cache.EcuMessageCache cache,
                            final RestApi restApi) {
        this.cache = cache;
        this.restApi = restApi;
    }

    public final EcuMessageDataStore virtualKeys() {
        return new com.solraria.kaas.core.repository.data.source.VirtualKeyRepository(restApi, cache);
    }

    public EcuMessageDataStore cachedVirtualKeys() {
        return new VirtualKeyCacheRepository(cache);
    }


    @Override
    public int describeContents() {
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
    protected VirtualKeyHolder(Parcel in) {
        this.cache = in.readParcelable(com.solraria.kaas.core.repository.cache.EcuMessageCache.class.getClassLoader());
        this.restApi = in.readParcelable(RestApi.class.getClassLoader());
    }

    public static final Parcelable.Creator<VirtualKeyHolder> CREATOR = new Parcelable.Creator<VirtualKeyHolder>() {
        @Override
        public VirtualKeyHolder createFromParcel(Parcel source) {
            return new VirtualKeyHolder(source);
        }

        @Override
        public VirtualKeyHolder[] newArray(int size) {
            return new VirtualKeyHolder[size];
        }
    };
}
