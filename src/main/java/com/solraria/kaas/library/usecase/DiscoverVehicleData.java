/*
 * Reads vehicle data over BLE from the device behind the selected virtual key. buildSingle checks
 * the session-open flag, resolves the device from the key's Bluetooth name, then hands its BLE
 * connection to whichever of the two injected controllers matches the key's shared module type.
 * Every failure, whether the session is closed, the device is unknown or the type has no
 * controller, ends the Single with an error.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class DiscoverVehicleData extends UseCase<List<Item>, Object> {

    private final KaasPreferences sessionState;
    private final KaasBleClient bleClient;
    private final SelectedVirtualKeySource virtualKeySource;
    /**
     * A controller slot must hold the matching runtime class, because buildSingle picks a
     * controller by instanceof and not by the slot it fills.
     */
    private final VehicleDataController rabbitController;
    private final VehicleDataController mouseController;

    @Inject
    DiscoverVehicleData(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState,
         KaasBleClient bleClient,
         SelectedVirtualKeySource virtualKeySource, @Named("RabbitVehicleDataController") VehicleDataController rabbitController,
         @Named("MouseVehicleDataController") VehicleDataController mouseController) {
        super(executor);
        this.sessionState = sessionState;
        this.bleClient = bleClient;
        this.virtualKeySource = virtualKeySource;
        this.rabbitController = rabbitController;
        this.mouseController = mouseController;
    }

    @Override
    protected String getName() {
        return "DiscoverVehicleData";
    }

    /**
     * @return the vehicle data items read by the controller matching the device's module type
     */
    @Override
    public final Single<List<Item>> buildSingle(Object params) {
        // Checked at build time, before any key lookup, so a closed session never touches BLE.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // The list order does not affect which controller is chosen. Each branch tests both the
        // class and the module type, so swapping the two controllers still routes RABBIT to the
        // Rabbit controller and MOUSE to the Mouse controller.
        List<VehicleDataController> controllers = Arrays.asList(rabbitController, mouseController);
        return virtualKeySource.getSelectedVirtualKey()
                .flatMap(vkp -> {
                        KaasDevice kaasDevice = bleClient.getKaasDevice(vkp.getBluetoothName());
                        // A device the BLE client does not know ends the Single with
                        // KaaSBleException, unlike ConnectionState, which returns false in this
                        // case.
                        if (kaasDevice == null) {
                            return Single.error(new KaaSBleException("No active connection or device not scanned"));
                        }
                        KaasBleConnection kaasBleConnection = kaasDevice.getKaasBleConnection();
                        for (VehicleDataController controller : controllers) {
                            // The first match returns at once. If the key's module type is RABBIT
                            // but the rabbit slot holds a Mouse controller, no branch matches and
                            // the loop falls through.
                            if (controller instanceof RabbitVehicleDataController && vkp.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                                return controller.discoverVehicleData(kaasBleConnection);
                            } else if (controller instanceof MouseVehicleDataController && vkp.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                                return controller.discoverVehicleData(kaasBleConnection);
                            }
                        }
                        // This is reached for a module type other than RABBIT or MOUSE, or when
                        // neither slot holds a controller of the matching class.
                        return Single.error(new IllegalArgumentException("Implementation not available"));
                });

    }

}
