package com.solraria.kaas.ble;

import org.joda.time.DateTime;

/**
 * Stand-in for the BLE client library's helpers used by the SDK.
 */
public final class Utils {
    private Utils() {
    }

    /** The time from start to end as "mm:ss.SSS". */
    public static String parseToIntervalTime(DateTime start, DateTime end) {
        long ms = end.getMillis() - start.getMillis();
        return String.format(java.util.Locale.US, "%02d:%02d.%03d", ms / 60000, (ms / 1000) % 60, ms % 1000);
    }

    /** The first (up to) four bytes as an unsigned big-endian 32-bit value. */
    public static long uint32(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < Math.min(4, bytes.length); i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
