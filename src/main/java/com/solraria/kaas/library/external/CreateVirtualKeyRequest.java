/*
 * Holds one virtual key creation in final fields: the constructor stores all eight arguments
 * exactly as given and each getter returns its field unchanged. Nothing is checked, so null
 * strings or dates, a zero or negative action count, or an end date before the start all pass
 * through untouched. toString prints only the device id, Bluetooth name, module type and the two
 * dates, leaving out the three access-device fields.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * A virtual key to create: the vehicle (shared device id, BLE name, module type such as
 * {@code "RABBIT"} or {@code "MOUSE"}), its validity interval and what the device may do with it.
 */
public class CreateVirtualKeyRequest {
    private final String sharedDeviceId;
    private final String bluetoothName;
    private final String sharedDeviceModuleType;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    /**
     * A plain int, so it always has a value; zero and negative counts are stored without
     * complaint.
     */
    private final int accessDeviceNumberOfActionsAllowed;
    private final String accessDeviceActionsAllowed;
    /**
     * Boxed Boolean, so unlike the int count it can be null as a third state next to true and
     * false.
     */
    private final Boolean flagAccessDevicePublicKeyOnline;

    public CreateVirtualKeyRequest(String sharedDeviceId, String bluetoothName, String sharedDeviceModuleType,
                                   DateTime validityStartDate, DateTime validityEndDate,
                                   int accessDeviceNumberOfActionsAllowed, String accessDeviceActionsAllowed,
                                   Boolean flagAccessDevicePublicKeyOnline) {
        this.sharedDeviceId = sharedDeviceId;
        this.bluetoothName = bluetoothName;
        this.sharedDeviceModuleType = sharedDeviceModuleType;
        this.validityStartDate = validityStartDate;
        this.validityEndDate = validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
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

    public Boolean getFlagAccessDevicePublicKeyOnline() {
        return flagAccessDevicePublicKeyOnline;
    }

    @Override
    public String toString() {
        // Validity prints as start/end through DateTime.toString, for example two ISO-8601
        // timestamps joined by a slash; a null date prints as the word null on its side.
        return "CreateVirtualKeyRequest{sharedDeviceId='" + sharedDeviceId + "', bluetoothName='" + bluetoothName
                + "', sharedDeviceModuleType=" + sharedDeviceModuleType + ", validity=" + validityStartDate + "/" + validityEndDate + "}";
    }
}
