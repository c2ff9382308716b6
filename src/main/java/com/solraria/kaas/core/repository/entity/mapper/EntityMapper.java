/*
 * Converts stored ECU message rows into EcuMessagePrivate objects by copying id, serial number,
 * shared device id and encoded message. Both conversions are static, so the injected instance
 * carries no state and its Parcel form is empty.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.repository.entity.EcuMessageEntity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps ECU message rows to the domain's ECU messages.
 */
@Singleton
public class EntityMapper implements Parcelable {

    @Inject
    public EntityMapper() {
    }

    /**
     * Returns null for a null input.
     */
    public static EcuMessagePrivate toEcuMessagePrivate(EcuMessageEntity entity) {
        // Stays null unless a row is given.
        EcuMessagePrivate result = null;
        if (entity != null) {
            result = new EcuMessagePrivate();
            result.setId(entity.getId());
            result.setSerialNumber(entity.getSerialNumber());
            result.setSharedDeviceId(entity.getSharedDeviceId());
            result.setEncodedMessage(entity.getEncodedMessage());
        }
        return result;
    }

    /**
     * Keeps size and order; a null element becomes a null entry, and a null list throws
     * NullPointerException in the loop.
     */
    public static List<EcuMessagePrivate> toEcuMessagePrivate(List<EcuMessageEntity> entities) {
        List<EcuMessagePrivate> result = new ArrayList<>();
        for (EcuMessageEntity entity : entities) {
            result.add(toEcuMessagePrivate(entity));
        }
        return result;
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing; any field given to this class
     * must be written there and read here in the same order.
     */
    protected EntityMapper(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<EntityMapper> CREATOR = new Creator<EntityMapper>() {
        @Override
        public EntityMapper createFromParcel(Parcel in) {
            return new EntityMapper(in);
        }

        @Override
        public EntityMapper[] newArray(int size) {
            return new EntityMapper[size];
        }
    };
}
