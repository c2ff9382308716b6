package backend;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a vehicle's record in the KaaS backend (see {@link KaasBackend}): the shared device
 * a virtual key names, its EC P-256 key pair, the ECU commands the backend received for it and the
 * client device keys its live virtual keys were issued to. The BLE vehicle stand-in reads it.
 */
public final class Vehicle {

    public final String bluetoothName;
    public final String sharedDeviceId;
    public final KeyPair keyPair;

    /** Client device public keys (DER SPKI) of the virtual keys issued for this vehicle, by key id. */
    final java.util.Map<String, byte[]> clientKeys = new java.util.concurrent.ConcurrentHashMap<>();
    final List<String> ecuCommands = Collections.synchronizedList(new ArrayList<>());

    Vehicle(String bluetoothName, String sharedDeviceId) {
        this.bluetoothName = bluetoothName;
        this.sharedDeviceId = sharedDeviceId;
        this.keyPair = KaasBackend.newEcKeyPair();
    }

    /** True iff a non-revoked virtual key for this vehicle was created in a session of that client key. */
    public boolean allows(byte[] clientPublicKeySpki) {
        for (byte[] key : clientKeys.values()) {
            if (Arrays.equals(key, clientPublicKeySpki)) {
                return true;
            }
        }
        return false;
    }

    /** The b64 ECU commands the backend received for this vehicle, oldest first. */
    public List<String> ecuCommands() {
        synchronized (ecuCommands) {
            return new ArrayList<>(ecuCommands);
        }
    }
}
