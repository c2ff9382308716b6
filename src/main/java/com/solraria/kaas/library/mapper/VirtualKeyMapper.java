/*
 * Copies each internal virtual key into a new public VirtualKey, field by field, one key or a
 * whole collection at a time.
 */
package com.solraria.kaas.library.mapper;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.external.VirtualKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * Maps the SDK's internal virtual keys to the public {@link VirtualKey}.
 */
public class VirtualKeyMapper {

    @Inject
    public VirtualKeyMapper() {
    }

    public VirtualKey transform(VirtualKeyPrivate virtualKeyPrivate) {
        // Interval dates become validity dates and client-device fields become access-device
        // fields; the order must follow the VirtualKey constructor, as swapped String arguments
        // would still compile.
        return new VirtualKey(virtualKeyPrivate.getId(),
                virtualKeyPrivate.getVersion(),
                virtualKeyPrivate.getSharedDeviceId(),
                virtualKeyPrivate.getBluetoothName(),
                virtualKeyPrivate.getIntervalStartDate(),
                virtualKeyPrivate.getIntervalEndDate(),
                virtualKeyPrivate.getClientDeviceNumberOfActionsAllowed(),
                virtualKeyPrivate.getClientDeviceActionsAllowed(),
                virtualKeyPrivate.isFlagClientDevicePublicKeyOnline());
    }

    public List<VirtualKey> transform(Collection<VirtualKeyPrivate> virtualKeyPrivates) {
        // The list follows the collection's iteration order; an empty collection gives an empty
        // list.
        List<VirtualKey> virtualKeys = new ArrayList<>();
        for (VirtualKeyPrivate virtualKeyPrivate : virtualKeyPrivates) {
            virtualKeys.add(transform(virtualKeyPrivate));
        }
        return virtualKeys;
    }
}
