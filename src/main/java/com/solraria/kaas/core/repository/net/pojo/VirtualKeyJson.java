/*
 * Receives one virtual key from the backend's JSON through Gson, which fills the private fields
 * directly. @SerializedName maps five backend names onto fields with other names, and the
 * remaining fields match by name. The object is read only through getters.
 */
package com.solraria.kaas.core.repository.net.pojo;

import com.google.gson.annotations.SerializedName;
import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

/**
 * VK as the backend sends it (dates in epoch seconds). Fields from vehicleId on are not part of
 * the key the backend sends; they stay null.
 */
public class VirtualKeyJson {

    @SerializedName("id")
    private String virtualKeyId;
    private int version;
    @SerializedName("validityStartDate")
    private DateTime validFrom;
    @SerializedName("validityEndDate")
    private DateTime validUntil;
    private String sharedDeviceId;
    /**
     * The backend's text must match a ModuleType constant name. With Gson's default enum handling,
     * an unknown value becomes null.
     */
    @SerializedName("sharedDeviceModuleType")
    private ModuleType type;
    private String sharedDevicePublicKey;
    private String bluetoothName;
    /**
     * Absent numbers read as 0 and an absent flag as false, so a missing value cannot be told
     * apart from a real zero here.
     */
    private long serialNumber;
    private int ecuMessageVersion;
    /**
     * The backend sends this flag as flagClientDevicePublicKeyOnline, while the create and update
     * requests use the name flagAccessDevicePublicKeyOnline.
     */
    private boolean flagClientDevicePublicKeyOnline;
    /**
     * The backend's clientDeviceActionsAllowed lands here, while the requests send
     * accessDeviceActionsAllowed instead.
     */
    @SerializedName("clientDeviceActionsAllowed")
    private String rights;
    private int clientDeviceNumberOfActionsAllowed;
    private String signatureMiddleware;
    /**
     * Boxed, so an absent slot stays null instead of becoming 0.
     */
    private Integer slotId;
    private String status;
    private String vehicleId;
    private String encodedMessage;
    private String encodedCommand;
    private String ownerId;
    private DateTime creationDate;
    private DateTime updateDate;
    private String userId;
    private String name;

    public String getVirtualKeyId() {
        return virtualKeyId;
    }

    public int getVersion() {
        return version;
    }

    public DateTime getValidFrom() {
        return validFrom;
    }

    public DateTime getValidUntil() {
        return validUntil;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public ModuleType getType() {
        return type;
    }

    public String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public int getEcuMessageVersion() {
        return ecuMessageVersion;
    }

    public boolean isFlagClientDevicePublicKeyOnline() {
        return flagClientDevicePublicKeyOnline;
    }

    public String getRights() {
        return rights;
    }

    public int getClientDeviceNumberOfActionsAllowed() {
        return clientDeviceNumberOfActionsAllowed;
    }

    public String getSignatureMiddleware() {
        return signatureMiddleware;
    }

    public Integer getSlotId() {
        return slotId;
    }

    public String getStatus() {
        return status;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getEncodedMessage() {
        return encodedMessage;
    }

    public String getEncodedCommand() {
        return encodedCommand;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public DateTime getUpdateDate() {
        return updateDate;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
