package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the KaaS backend and the integrator's session server (skeleton).
 */
public final class KaasBackend {

    static final Map<String, Vehicle> VEHICLES = new ConcurrentHashMap<>();

    private int port;

    public static Vehicle vehicle(String bluetoothName) {
        return bluetoothName == null ? null : VEHICLES.get(bluetoothName);
    }

    private KaasBackend() {
    }

    /** Starts a backend on 127.0.0.1 (port 0 = any free port). */
    public static KaasBackend start(int port) {
        KaasBackend backend = new KaasBackend();
        backend.port = port;
        return backend;
    }

    public int port() {
        return port;
    }

    public String url() {
        return "127.0.0.1:" + port + "/";
    }

    public String openSession(String requestToken) {
        throw new UnsupportedOperationException("not yet");
    }

    public void stop() {
    }
}
