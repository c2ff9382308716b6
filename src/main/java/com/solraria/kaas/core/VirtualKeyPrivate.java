/*
 * Carries the data of one virtual key as a mutable bean: identity and version, a validity
 * interval, details of the shared device it opens, client-device permissions and a middleware
 * signature. Every field has a plain getter and setter that store or return the value as given,
 * with no validation or derived state, so any consistency between fields is left to callers.
 */
package com.solraria.kaas.core;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

/**
 * A virtual key as the SDK works with it.
 */
public class VirtualKeyPrivate {

    private String id;
    /**
     * Primitive int, so an unset version reads as 0 rather than null.
     */
    private int version;
    private long serialNumber;
    /**
     * Joda-Time value; null until set, and nothing here checks that it precedes the end date.
     */
    private DateTime intervalStartDate;
    private DateTime intervalEndDate;
    private String sharedDeviceId;
    /**
     * The module type is stored apart from the device id, and the two are not cross-checked.
     */
    private ModuleType sharedDeviceModuleType;
    private String sharedDevicePublicKey;
    private String bluetoothName;
    private int ecuMessageVersion;
    /**
     * Starts as false when never set.
     */
    private boolean flagClientDevicePublicKeyOnline;
    /**
     * Kept as one string; this class neither parses it nor checks it against the numeric count
     * below.
     */
    private String clientDeviceActionsAllowed;
    /**
     * Reads as 0 when never set, like the other primitive numeric fields.
     */
    private int clientDeviceNumberOfActionsAllowed;
    /**
     * Stored as an opaque string; no verification happens in this class.
     */
    private String signatureMiddleware;
    /**
     * Boxed Integer, unlike the other numeric fields, so a missing slot can be null instead of 0.
     */
    private Integer slotId;

    public VirtualKeyPrivate() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public DateTime getIntervalStartDate() {
        return intervalStartDate;
    }

    public void setIntervalStartDate(DateTime intervalStartDate) {
        this.intervalStartDate = intervalStartDate;
    }

    public DateTime getIntervalEndDate() {
        return intervalEndDate;
    }

    public void setIntervalEndDate(DateTime intervalEndDate) {
        this.intervalEndDate = intervalEndDate;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public ModuleType getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    public void setSharedDeviceModuleType(ModuleType sharedDeviceModuleType) {
        this.sharedDeviceModuleType = sharedDeviceModuleType;
    }

    public String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    public void setSharedDevicePublicKey(String sharedDevicePublicKey) {
        this.sharedDevicePublicKey = sharedDevicePublicKey;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public int getEcuMessageVersion() {
        return ecuMessageVersion;
    }

    public void setEcuMessageVersion(int ecuMessageVersion) {
        this.ecuMessageVersion = ecuMessageVersion;
    }

    public boolean isFlagClientDevicePublicKeyOnline() {
        return flagClientDevicePublicKeyOnline;
    }

    public void setFlagClientDevicePublicKeyOnline(boolean flagClientDevicePublicKeyOnline) {
        this.flagClientDevicePublicKeyOnline = flagClientDevicePublicKeyOnline;
    }

    public String getClientDeviceActionsAllowed() {
        return clientDeviceActionsAllowed;
    }

    public void setClientDeviceActionsAllowed(String clientDeviceActionsAllowed) {
        this.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
    }

    public int getClientDeviceNumberOfActionsAllowed() {
        return clientDeviceNumberOfActionsAllowed;
    }

    public void setClientDeviceNumberOfActionsAllowed(int clientDeviceNumberOfActionsAllowed) {
        this.clientDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
    }

    public String getSignatureMiddleware() {
        return signatureMiddleware;
    }

    public void setSignatureMiddleware(String signatureMiddleware) {
        this.signatureMiddleware = signatureMiddleware;
    }

    public Integer getSlotId() {
        return slotId;
    }

    /**
     * Accepts null, which getSlotId then returns unchanged.
     */
    public void setSlotId(Integer slotId) {
        this.slotId = slotId;
    }
}
