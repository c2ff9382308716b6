/*
 * Converts ECU message JSON from the network into entities, copying the id, serial number, shared
 * device id and encoded message. All mapping is in static methods, so instances hold no state. The
 * Parcelable part writes and reads nothing and rebuilds an empty mapper.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuMessageEntity;
import com.solraria.kaas.core.repository.net.pojo.EcuMessageJson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EcuMessageMapper implements Parcelable {

    @Inject
    public EcuMessageMapper() {

    }

    protected EcuMessageMapper(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<EcuMessageMapper> CREATOR = new Creator<EcuMessageMapper>() {
        @Override
        public EcuMessageMapper createFromParcel(Parcel in) {
            return new EcuMessageMapper(in);
        }

        @Override
        public EcuMessageMapper[] newArray(int size) {
            return new EcuMessageMapper[size];
        }
    };

    /**
     * Returns null for null input. Fields are copied as-is with no checks, so a null field in the
     * JSON stays null in the entity.
     */
    public static EcuMessageEntity toEcuMessageEntity(final EcuMessageJson item) {
        EcuMessageEntity result = null;
        if (item != null) {
            result = new EcuMessageEntity();
            result.setId(item.getId());
            result.setSerialNumber(item.getSerialNumber());
            result.setSharedDeviceId(item.getSharedDeviceId());
            result.setEncodedMessage(item.getEncodedMessage());
        }
        return result;
    }

    /**
     * Maps every non-null element; a null collection gives an empty list.
     */
    public static List<EcuMessageEntity> toEcuMessageEntity(
            final Collection<EcuMessageJson> input) {
        // The result is always a new list, never null. Null elements are skipped, e.g. three
        // inputs with one null give two entities.
        List<EcuMessageEntity> result = new ArrayList<>();
        if (input == null) {
            return result;
        }
        for (EcuMessageJson item : input) {
            EcuMessageEntity resultelement = toEcuMessageEntity(item);
            if (resultelement != null) {
                result.add(resultelement);
            }
        }
        return result;
    }

}
