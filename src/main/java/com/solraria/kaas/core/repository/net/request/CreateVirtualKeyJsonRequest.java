/*
 * Carries the values of a create virtual key request as an immutable object. The Builder takes
 * every value in its constructor, and build() copies them into a new request whose field names
 * become the JSON keys. There are no getters, so the values leave the object only through
 * serialization.
 */
package com.solraria.kaas.core.repository.net.request;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

/**
 * {"sharedDeviceId":str,"bluetoothName":str,"sharedDeviceModuleType":"RABBIT|MOUSE|…",
 * "validityStartDate":s,"validityEndDate":s,"accessDeviceNumberOfActionsAllowed":int,
 * "accessDeviceActionsAllowed":str,"flagAccessDevicePublicKeyOnline":bool}.
 */
public class CreateVirtualKeyJsonRequest {

    private final String sharedDeviceId;
    private final String bluetoothName;
    private final ModuleType sharedDeviceModuleType;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    private final int accessDeviceNumberOfActionsAllowed;
    private final String accessDeviceActionsAllowed;
    /**
     * Boxed, so with Gson's default settings a null flag is left out of the JSON. The int count is
     * always sent, as 0 if that is what the builder was given.
     */
    private final Boolean flagAccessDevicePublicKeyOnline;

    /**
     * Private, so requests come only from the Builder.
     */
    private CreateVirtualKeyJsonRequest(Builder builder) {
        this.sharedDeviceId = builder.sharedDeviceId;
        this.bluetoothName = builder.bluetoothName;
        this.sharedDeviceModuleType = builder.sharedDeviceModuleType;
        this.validityStartDate = builder.validityStartDate;
        this.validityEndDate = builder.validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = builder.accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = builder.accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = builder.flagAccessDevicePublicKeyOnline;
    }

    /**
     * The fields mirror the request's one for one, and the builder adds no defaults.
     */
    public static final class Builder {
        private final String sharedDeviceId;
        private final String bluetoothName;
        private final ModuleType sharedDeviceModuleType;
        private final DateTime validityStartDate;
        private final DateTime validityEndDate;
        private final int accessDeviceNumberOfActionsAllowed;
        private final String accessDeviceActionsAllowed;
        private final Boolean flagAccessDevicePublicKeyOnline;

        /**
         * Nothing is checked here: nulls and a negative count pass straight into the request.
         */
        public Builder(String sharedDeviceId, String bluetoothName, ModuleType sharedDeviceModuleType,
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

        /**
         * Each call builds a new request from the same values, so one builder can produce several
         * equal requests.
         */
        public CreateVirtualKeyJsonRequest build() {
            return new CreateVirtualKeyJsonRequest(this);
        }
    }
}
