/*
 * Carries an update to a virtual key as an immutable object built through its Builder, which takes
 * every value in its constructor. The integrator id is carried along for building the URL, while
 * the remaining fields form the body.
 */
package com.solraria.kaas.core.repository.net.request;

import org.joda.time.DateTime;

/**
 * {"version":int,"validityStartDate":s,"validityEndDate":s,"accessDeviceNumberOfActionsAllowed":int,
 * "accessDeviceActionsAllowed":str,"flagAccessDevicePublicKeyOnline":bool}; the key's id (or
 * integrator id) goes in the path only.
 */
public class UpdateVirtualKeyJsonRequest {

    /**
     * transient keeps this field out of Gson's and Java's serialized forms, so it never appears in
     * the body. getIntegratorId is the only way to read it.
     */
    private final transient String integratorId;
    private final int version;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    private final int accessDeviceNumberOfActionsAllowed;
    private final String accessDeviceActionsAllowed;
    /**
     * Boxed as in the create request, so a null flag can be left out of the body, while the int
     * count is always sent.
     */
    private final Boolean flagAccessDevicePublicKeyOnline;

    private UpdateVirtualKeyJsonRequest(Builder builder) {
        this.integratorId = builder.integratorId;
        this.version = builder.version;
        this.validityStartDate = builder.validityStartDate;
        this.validityEndDate = builder.validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = builder.accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = builder.accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = builder.flagAccessDevicePublicKeyOnline;
    }

    /**
     * The only getter. The body fields have none, so serialization is their only way out.
     */
    public String getIntegratorId() {
        return integratorId;
    }

    public static final class Builder {
        private final String integratorId;
        private final int version;
        private final DateTime validityStartDate;
        private final DateTime validityEndDate;
        private final int accessDeviceNumberOfActionsAllowed;
        private final String accessDeviceActionsAllowed;
        private final Boolean flagAccessDevicePublicKeyOnline;

        public Builder(String integratorId, int version, DateTime validityStartDate, DateTime validityEndDate,
                       int accessDeviceNumberOfActionsAllowed, String accessDeviceActionsAllowed,
                       Boolean flagAccessDevicePublicKeyOnline) {
            this.integratorId = integratorId;
            this.version = version;
            this.validityStartDate = validityStartDate;
            this.validityEndDate = validityEndDate;
            this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
            this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
            this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
        }

        /**
         * Every build() call returns a new request with the same values.
         */
        public UpdateVirtualKeyJsonRequest build() {
            return new UpdateVirtualKeyJsonRequest(this);
        }
    }
}
