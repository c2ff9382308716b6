package com.safety.device.integrity.detection;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Stand-in for the outside device-integrity library (not served): root detection. Returns 0 when nothing is found. */
public final class RootDetector {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"
    };

    private RootDetector() {
    }

    public static int detect(Context context) {
        int found = 0;
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            found |= 1;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                found |= 2;
            }
        }
        return found;
    }
}
