/*
 * Holds one RestApi as an injected singleton and hands out a new RtcSyncDataSource on each
 * createRtcSyncDataSource call, all sharing that RestApi. It is also Parcelable: writeToParcel
 * stores the RestApi with writeParcelable and the Parcel constructor reads it back, so RestApi
 * must itself be Parcelable.
 */
package com.solraria.kaas.core.repository.data.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.net.RestApi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RtcSyncDataSourceProvider implements Parcelable {

    private final RestApi restApi;

    @Inject
    public RtcSyncDataSourceProvider(RestApi restApi) {
        this.restApi = restApi;
    }

    public final RtcSyncDataSource createRtcSyncDataSource() {
        return new RtcSyncDataSource(restApi);
    }

    /**
     * Reads the single field that writeToParcel wrote, and uses the RestApi class loader to load
     * the stored class.
     */
    protected RtcSyncDataSourceProvider(Parcel in) {
        restApi = in.readParcelable(RestApi.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(restApi, flags);
    }

    public static final Creator<RtcSyncDataSourceProvider> CREATOR =
            new Creator<RtcSyncDataSourceProvider>() {
        @Override
        public RtcSyncDataSourceProvider createFromParcel(Parcel in) {
            return new RtcSyncDataSourceProvider(in);
        }

        @Override
        public RtcSyncDataSourceProvider[] newArray(int size) {
            return new RtcSyncDataSourceProvider[size];
        }
    };
}
