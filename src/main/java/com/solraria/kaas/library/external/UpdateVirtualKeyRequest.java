/*
 * Holds one virtual key update in final fields: the constructor stores all eight arguments without
 * checks and each getter returns its field. In place of the device identification of a creation
 * request it carries the key's id, its integrator id and a version number. toString prints id,
 * integrator id, version and the validity interval, leaving out the three access-device fields.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * New version of a virtual key, named by its id (or, without one, by its integrator id): its
 * validity interval and what the device may do with it.
 */
public class UpdateVirtualKeyRequest {
    private final String id;
    private final String integratorId;
    /**
     * A plain int, so always present; zero or negative versions are kept as given.
     */
    private final int version;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    private final int accessDeviceNumberOfActionsAllowed;
    private final String accessDeviceActionsAllowed;
    /**
     * Boxed Boolean, so null is possible besides true and false.
     */
    private final Boolean flagAccessDevicePublicKeyOnline;

    public UpdateVirtualKeyRequest(String id, String integratorId, int version,
                                   DateTime validityStartDate, DateTime validityEndDate,
                                   int accessDeviceNumberOfActionsAllowed, String accessDeviceActionsAllowed,
                                   Boolean flagAccessDevicePublicKeyOnline) {
        this.id = id;
        this.integratorId = integratorId;
        this.version = version;
        this.validityStartDate = validityStartDate;
        this.validityEndDate = validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
    }

    public String getId() {
        return id;
    }

    public String getIntegratorId() {
        return integratorId;
    }

    public int getVersion() {
        return version;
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
        // Validity prints as start/end; a null date or id shows as the word null.
        return "UpdateVirtualKeyRequest{id='" + id + "', integratorId='" + integratorId + "', version=" + version
                + ", validity=" + validityStartDate + "/" + validityEndDate + "}";
    }
}
