package com.safety.device.integrity.detection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

/** Stand-in for the outside device-integrity library (not served): debug detection. Returns 0 when nothing is found. */
public final class DebugDetector {
    private DebugDetector() {
    }

    public static int detectDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
    }

    public static int detectDebugger() {
        return Debug.isDebuggerConnected() ? 1 : 0;
    }
}
