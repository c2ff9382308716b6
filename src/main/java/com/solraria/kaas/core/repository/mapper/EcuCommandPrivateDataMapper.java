package com.solraria.kaas.core.repository.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Translates {@link com.solraria.kaas.core.EcuCommandPrivate} objects into {@link EcuCommandEntity} entities.
 */
@Singleton
public class EcuCommandPrivateDataMapper implements Parcelable {

    @Inject
    public EcuCommandPrivateDataMapper() {
    }

    /**
     * Transform a {@link com.solraria.kaas.core.EcuCommandPrivate} into an {@link EcuCommandEntity}.
     *
     * @param ecuCommandPrivate Object to be transformed.
     * @return {@link EcuCommandEntity} if valid {@link com.solraria.kaas.core.EcuCommandPrivate} otherwise null.
     */
    public EcuCommandEntity transform(com.solraria.kaas.core.EcuCommandPrivate ecuCommandPrivate) {
        // Stays null when the input is null, so callers get null rather than an empty entity.
        EcuCommandEntity ecuCommandPrivateEntity = null;
        if (ecuCommandPrivate != null) {
            ecuCommandPrivateEntity = new EcuCommandEntity();

            ecuCommandPrivateEntity.setSharedDeviceId(ecuCommandPrivate.getSharedDeviceId());
            ecuCommandPrivateEntity.setEncodedCommand(ecuCommandPrivate.getEncodedCommand());
        }
        return ecuCommandPrivateEntity;
    }

    /**
     * Transform a Collection of {@link com.solraria.kaas.core.EcuCommandPrivate} into a List of {@link EcuCommandEntity}.
     *
     * @param ecuCommandPrivateCollection Object Collection to be transformed.
     * @return List of {@link EcuCommandEntity}, skipping null elements.
     */
    public List<EcuCommandEntity> transform(Collection<com.solraria.kaas.core.EcuCommandPrivate> ecuCommandPrivateCollection) {
        // A new list is built on each call. A null collection throws NullPointerException at the
        // loop, and an empty one gives an empty list.
        final List<EcuCommandEntity> ecuCommandPrivateEntityList = new ArrayList<>();

        for (com.solraria.kaas.core.EcuCommandPrivate ecuCommandPrivate : ecuCommandPrivateCollection) {
            final EcuCommandEntity ecuCommandPrivateEntity = transform(ecuCommandPrivate);
            // Only null inputs map to null, so they are dropped. The result can be shorter than
            // the input, but the order of the rest is kept.
            if (ecuCommandPrivateEntity != null) {
                ecuCommandPrivateEntityList.add(ecuCommandPrivateEntity);
            }
        }

        return ecuCommandPrivateEntityList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The mapper has no fields, so nothing is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Reads nothing from the parcel, matching writeToParcel.
     */
    protected EcuCommandPrivateDataMapper(Parcel in) {

    }

    public static final Parcelable.Creator<EcuCommandPrivateDataMapper> CREATOR = new Parcelable.Creator<EcuCommandPrivateDataMapper>() {
        @Override
        public EcuCommandPrivateDataMapper createFromParcel(Parcel source) {
            return new EcuCommandPrivateDataMapper(source);
        }

        @Override
        public EcuCommandPrivateDataMapper[] newArray(int size) {
            return new EcuCommandPrivateDataMapper[size];
        }
    };
}
