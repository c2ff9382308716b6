/*
 * Holds one virtual key as an immutable value handed to SDK users: the constructor sets every
 * field once and each getter returns it unchanged. VirtualKeyMapper fills it from the internal
 * key, so the access-device fields carry that key's client-device values.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * A virtual key of the SDK session: the right to open one vehicle (shared device) over BLE within
 * its validity interval.
 */
public class VirtualKey {
    private final String id;
    private final int version;
    private final String sharedDeviceId;
    /**
     * Name the vehicle's module advertises over BLE; ConnectVehicle looks up or scans for the
     * internal key's same value.
     */
    private final String bluetoothName;
    /**
     * Start and end of the validity interval, copied from the internal key's interval dates with
     * no check that start precedes end.
     */
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    /**
     * Action count and actions as the internal key holds them; the string is passed through as-is,
     * never parsed here.
     */
    private final int accessDeviceNumberOfActionsAllowed;
    private final String accessDeviceActionsAllowed;
    private final boolean flagAccessDevicePublicKeyOnline;

    public VirtualKey(String id, int version, String sharedDeviceId, String bluetoothName,
                      DateTime validityStartDate, DateTime validityEndDate,
                      int accessDeviceNumberOfActionsAllowed, String accessDeviceActionsAllowed,
                      boolean flagAccessDevicePublicKeyOnline) {
        this.id = id;
        this.version = version;
        this.sharedDeviceId = sharedDeviceId;
        this.bluetoothName = bluetoothName;
        this.validityStartDate = validityStartDate;
        this.validityEndDate = validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
    }

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public int getAccessDeviceNumberOfActionsAllowed() {
        return accessDeviceNumberOfActionsAllowed;
    }

    public String getAccessDeviceActionsAllowed() {
        return accessDeviceActionsAllowed;
    }

    public boolean getFlagAccessDevicePublicKeyOnline() {
        return flagAccessDevicePublicKeyOnline;
    }

    /**
     * Leaves out the action fields and the public-key flag; the interval prints as start/end in
     * Joda's ISO form.
     */
    @Override
    public String toString() {
        return "VirtualKey{id='" + id + "', version=" + version + ", sharedDeviceId='" + sharedDeviceId
                + "', bluetoothName='" + bluetoothName + "', validity=" + validityStartDate + "/" + validityEndDate + "}";
    }
}
