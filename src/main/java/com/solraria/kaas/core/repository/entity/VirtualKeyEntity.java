/*
 * Holds one virtual key as plain mutable fields with getters and setters and no logic. Fields from
 * id through slotId can be read back, while status through name have setters only, so once set
 * nothing in this class returns them. No value is checked, so any input, null included, is kept as
 * given.
 */
package com.solraria.kaas.core.repository.entity;

/**
 * Row of the virtual_key table: a virtual key as the backend last gave it. The fields from
 * status on are filled by the JSON mapper but not stored.
 */
public class VirtualKeyEntity {

    private String id;
    /**
     * A primitive, so it reads 0 until set.
     */
    private int version;
    private long serialNumber;
    /**
     * Stored by reference; the getter returns this same Date object, so changing it changes the
     * entity.
     */
    private java.util.Date validFrom;
    private java.util.Date validUntil;
    private String sharedDeviceId;
    /**
     * Null until set, since an enum field has no default constant.
     */
    private ModuleType type;
    private String sharedDevicePublicKey;
    private String bluetoothName;
    private int ecuMessageVersion;
    /**
     * Reads false until set.
     */
    private boolean flagClientDevicePublicKeyOnline;
    private String rights;
    private int clientDeviceNumberOfActionsAllowed;
    private String signatureMiddleware;
    /**
     * Boxed, unlike the other numbers, so it can be null; unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer slotId;
    private String status;
    private String vehicleId;
    private String encodedCommand;
    private String ecuCommand;
    private String ownerId;
    private java.util.Date creationDate;
    private java.util.Date updateDate;
    private String userId;
    private String name;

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

    public java.util.Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(java.util.Date validFrom) {
        this.validFrom = validFrom;
    }

    public java.util.Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(java.util.Date validUntil) {
        this.validUntil = validUntil;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public ModuleType getType() {
        return type;
    }

    public void setType(ModuleType type) {
        this.type = type;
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

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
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

    /**
     * May return null, so callers must check before using it as an int.
     */
    public Integer getSlotId() {
        return slotId;
    }

    public void setSlotId(Integer slotId) {
        this.slotId = slotId;
    }

    /**
     * Only a setter exists, so this value can be written but not read from outside the class.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setEncodedCommand(String encodedCommand) {
        this.encodedCommand = encodedCommand;
    }

    public void setEcuCommand(String ecuCommand) {
        this.ecuCommand = ecuCommand;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setCreationDate(java.util.Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setUpdateDate(java.util.Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
