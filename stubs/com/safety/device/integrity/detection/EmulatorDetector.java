package com.safety.device.integrity.detection;

import android.content.Context;
import android.os.Build;

/** Stand-in for the outside device-integrity library (not served): emulator detection from the build's fingerprint and model. Returns 0 when nothing is found. */
public final class EmulatorDetector {
    private EmulatorDetector() {
    }

    public static int detect(Context context) {
        int found = 0;
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        if (fingerprint.startsWith("generic") || fingerprint.contains("unknown") || fingerprint.contains("robolectric")) {
            found |= 1;
        }
        String model = String.valueOf(Build.MODEL);
        if (model.contains("Emulator") || model.contains("Android SDK built for") || model.contains("robolectric")) {
            found |= 2;
        }
        if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE) || "robolectric".equals(Build.HARDWARE)
                || String.valueOf(Build.PRODUCT).contains("sdk") || "robolectric".equals(Build.BRAND)) {
            found |= 4;
        }
        return found;
    }
}
