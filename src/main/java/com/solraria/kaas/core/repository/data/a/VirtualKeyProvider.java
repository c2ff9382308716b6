package com.solraria.kaas.core.repository.data.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton holding the one VirtualKeyCache shared by the remote repository and the local source
 * it hands out.
 */
@Singleton
public class VirtualKeyProvider implements Parcelable {
    private final com.solraria.kaas.core.repository.cache.VirtualKeyCache serialNumbers;
    private final RestApi restApi;

    @Inject
    public VirtualKeyProvider(final com.solraria.kaas.core.repository.cache.VirtualKeyCache serialNumbers,
                              final RestApi restApi) {
        this.serialNumbers = serialNumbers;
        this.restApi = restApi;
    }

    /**
     * Returns a new repository on every call, each over the same cache.
     */
    public VirtualKeyDataSource remoteDataSource() {
        return new VirtualKeyRemoteDataSource(restApi, serialNumbers);
    }

    public VirtualKeyDataSource cacheDataSource() {
        return new VirtualKeyCacheDataSource(serialNumbers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the reads in the Parcel constructor: cache, then RestApi.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.serialNumbers, flags);
        dest.writeParcelable(this.restApi, flags);
    }

    protected VirtualKeyProvider(Parcel in) {
        this.serialNumbers = in.readParcelable(com.solraria.kaas.core.repository.cache.VirtualKeyCache.class.getClassLoader());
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
