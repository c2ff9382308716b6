/*
 * Converts virtual key JSON from the network into a VirtualKeyEntity by copying its fields one by
 * one and turning date fields into Date values. Like the ECU message mapper, it does its mapping
 * in a static method, and its parcel form carries no data.
 */
package com.solraria.kaas.core.repository.net.mapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.pojo.VirtualKeyJson;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VirtualKeyMapper implements Parcelable {

    @Inject
    public VirtualKeyMapper() {

    }

    protected VirtualKeyMapper(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<VirtualKeyMapper> CREATOR = new Creator<VirtualKeyMapper>() {
        @Override
        public VirtualKeyMapper createFromParcel(Parcel in) {
            return new VirtualKeyMapper(in);
        }

        @Override
        public VirtualKeyMapper[] newArray(int size) {
            return new VirtualKeyMapper[size];
        }
    };

    /**
     * Maps a virtual key JSON object to its entity; returns null for a null input.
     */
    public static VirtualKeyEntity toEntity(final VirtualKeyJson item) {
        VirtualKeyEntity result = null;
        if (item != null) {
            result = new VirtualKeyEntity();
            result.setVehicleId(item.getVehicleId());
            // The names cross over: the JSON's encoded message goes into the entity's encoded
            // command, and the JSON's encoded command goes into the ECU command below. Keep this
            // pairing when changing either class.
            result.setEncodedCommand(item.getEncodedMessage());
            result.setBluetoothName(item.getBluetoothName());
            result.setSharedDeviceId(item.getSharedDeviceId());
            result.setEcuCommand(item.getEncodedCommand());
            result.setOwnerId(item.getOwnerId());
            result.setStatus(item.getStatus());
            result.setType(item.getType());
            // The JSON's virtual key id becomes the entity's id.
            result.setId(item.getVirtualKeyId());
            result.setRights(item.getRights());
            // Each date is converted with toDate only when present; a missing date leaves that
            // setter uncalled instead of passing null.
            if (item.getValidFrom() != null) {
                result.setValidFrom(item.getValidFrom().toDate());
            }
            if (item.getValidUntil() != null) {
                result.setValidUntil(item.getValidUntil().toDate());
            }
            if (item.getCreationDate() != null) {
                result.setCreationDate(item.getCreationDate().toDate());
            }
            if (item.getUpdateDate() != null) {
                result.setUpdateDate(item.getUpdateDate().toDate());
            }
            result.setSerialNumber(item.getSerialNumber());
            result.setUserId(item.getUserId());
            result.setName(item.getName());
            // The key version and the ECU message version are separate fields, each copied from
            // its own JSON counterpart.
            result.setVersion(item.getVersion());
            result.setEcuMessageVersion(item.getEcuMessageVersion());
            result.setSharedDevicePublicKey(item.getSharedDevicePublicKey());
            result.setFlagClientDevicePublicKeyOnline(item.isFlagClientDevicePublicKeyOnline());
            result.setClientDeviceNumberOfActionsAllowed(item.getClientDeviceNumberOfActionsAllowed());
            result.setSignatureMiddleware(item.getSignatureMiddleware());
            result.setSlotId(item.getSlotId());
        }
        return result;
    }
}
