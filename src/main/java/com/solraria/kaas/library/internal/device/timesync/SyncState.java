package com.solraria.kaas.library.internal.device.timesync;

/**
 * {@link SyncState} contains all possible states for synchronization status request.
 */
public enum SyncState {
    /**
     * Synchronization was finished.
     */
    SYNCHRONISED(0x00),
    /**
     * Synchronization state is acceptable.
     */
    ACCEPTABLE(0x01),
    /**
     * Synchronization is needed.
     */
    NEEDED(0x02);


    private Integer value;

    SyncState(Integer value) {
        this.value = value;
    }

    /**
     * Get SyncState from byte value.
     *
     * @param value byte value from BLE response.
     * @return SyncState enum, {@link #ACCEPTABLE} for unknown values.
     */
    public static SyncState fromByte(byte value) {
        // The Integer field unboxes for the comparison with the byte, so only 0x00 to 0x02 match;
        // every other byte, negatives included, falls through.
        for (SyncState state : SyncState.values()) {
            if (state.value == value) {
                return state;
            }
        }
        // Unknown status bytes count as acceptable, not as needing synchronization.
        return ACCEPTABLE;
    }
}
