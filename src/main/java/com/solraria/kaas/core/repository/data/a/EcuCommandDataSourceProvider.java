/*
 * Injected singleton that holds a RestApi, an EcuCommandCache and a mapper, and hands all three to
 * each EcuCommandDataSource it creates, so those senders share one cache. It is also Parcelable:
 * writeToParcel writes the three fields in a fixed order, the Parcel constructor reads them back
 * in that order, and CREATOR builds instances through that constructor.
 */
package com.solraria.kaas.core.repository.data.a;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuCommandDataSourceProvider implements Parcelable {
    private final RestApi restApi;
    private final com.solraria.kaas.core.repository.cache.EcuCommandCache commandCache;
    private final EcuCommandPrivateDataMapper mapper;

    @Inject
    public EcuCommandDataSourceProvider(final RestApi restApi,
                            final com.solraria.kaas.core.repository.cache.EcuCommandCache commandCache,
                            final EcuCommandPrivateDataMapper mapper) {
        this.restApi = restApi;
        this.commandCache = commandCache;
        this.mapper = mapper;
    }

    /**
     * Each call returns a new EcuCommandDataSource. Commands left in the shared cache by one sender
     * are sent again by the next.
     */
    public final EcuCommandDataStore createEcuCommandDataSource() {
        return new EcuCommandDataSource(restApi, commandCache, mapper);
    }


    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor; swapping two lines
        // would put a value into the wrong field.
        dest.writeParcelable(this.restApi, flags);
        dest.writeParcelable(this.commandCache, flags);
        dest.writeParcelable(this.mapper, flags);
    }

    protected EcuCommandDataSourceProvider(Parcel in) {
        // Each field is read with the class loader of its declared type.
        this.restApi = in.readParcelable(RestApi.class.getClassLoader());
        this.commandCache = in.readParcelable(com.solraria.kaas.core.repository.cache.EcuCommandCache.class.getClassLoader());
        this.mapper = in.readParcelable(EcuCommandPrivateDataMapper.class.getClassLoader());
    }

    public static final Parcelable.Creator<EcuCommandDataSourceProvider> CREATOR = new Parcelable.Creator<EcuCommandDataSourceProvider>() {
        @Override
        public EcuCommandDataSourceProvider createFromParcel(Parcel source) {
            return new EcuCommandDataSourceProvider(source);
        }

        @Override
        public EcuCommandDataSourceProvider[] newArray(int size) {
            // Returns an array filled with nulls, as Parcelable.Creator expects.
            return new EcuCommandDataSourceProvider[size];
        }
    };
}
