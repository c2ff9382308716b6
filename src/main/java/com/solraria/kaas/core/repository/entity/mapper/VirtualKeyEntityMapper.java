/*
 * Copies a virtual key row field by field into a new domain virtual key, turning the row's
 * validity bounds into Joda DateTime values and giving several fields new names on the way. Each
 * call maps one row to one new object, and nothing is shared between calls.
 */
package com.solraria.kaas.core.repository.entity.mapper;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import org.joda.time.DateTime;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps a virtual key row to the domain's virtual key.
 */
@Singleton
public class VirtualKeyEntityMapper {

    @Inject
    public VirtualKeyEntityMapper() {
    }

    /**
     * Returns null for a null input.
     */
    public VirtualKeyPrivate transform(VirtualKeyEntity entity) {
        VirtualKeyPrivate result = null;
        if (entity != null) {
            result = new VirtualKeyPrivate();
            result.setId(entity.getId());
            result.setVersion(entity.getVersion());
            result.setSerialNumber(entity.getSerialNumber());
            // A missing start or end date stays null. Passing null to new DateTime would instead
            // give the current time.
            result.setIntervalStartDate(entity.getValidFrom() == null ? null : new DateTime(entity.getValidFrom()));
            result.setIntervalEndDate(entity.getValidUntil() == null ? null : new DateTime(entity.getValidUntil()));
            result.setSharedDeviceId(entity.getSharedDeviceId());
            // The row's type becomes the shared device module type, and its rights become the
            // client device actions allowed.
            result.setSharedDeviceModuleType(entity.getType());
            result.setSharedDevicePublicKey(entity.getSharedDevicePublicKey());
            result.setBluetoothName(entity.getBluetoothName());
            result.setEcuMessageVersion(entity.getEcuMessageVersion());
            result.setFlagClientDevicePublicKeyOnline(entity.isFlagClientDevicePublicKeyOnline());
            result.setClientDeviceActionsAllowed(entity.getRights());
            result.setClientDeviceNumberOfActionsAllowed(entity.getClientDeviceNumberOfActionsAllowed());
            result.setSignatureMiddleware(entity.getSignatureMiddleware());
            result.setSlotId(entity.getSlotId());
        }
        return result;
    }
}
