/*
 * Holds the two values of an RTC sync call, built through its Builder, along with a fixed function
 * code that getFunctionCode returns for every instance.
 */
package com.solraria.kaas.core.repository.net.request;

/**
 * RTC sync of a shared device: the seed the vehicle gave (b64) goes as rtcRequestId.
 */
public class RtcSyncJsonRequest {

    /**
     * A static constant instead of an instance field, so Gson leaves it out of any serialized form
     * of the request.
     */
    private static final String FUNCTION_CODE = "RTC_SYNC";

    private final String rtcRequestId;
    private final String sharedDeviceId;

    private RtcSyncJsonRequest(String rtcRequestId, String sharedDeviceId) {
        this.rtcRequestId = rtcRequestId;
        this.sharedDeviceId = sharedDeviceId;
    }

    public String getRtcRequestId() {
        return rtcRequestId;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public String getFunctionCode() {
        return FUNCTION_CODE;
    }

    public static final class Builder {
        private final String rtcRequestId;
        private final String sharedDeviceId;

        /**
         * No checks are made, so null values pass through.
         */
        public Builder(String rtcRequestId, String sharedDeviceId) {
            this.rtcRequestId = rtcRequestId;
            this.sharedDeviceId = sharedDeviceId;
        }

        public RtcSyncJsonRequest build() {
            return new RtcSyncJsonRequest(rtcRequestId, sharedDeviceId);
        }
    }
}
