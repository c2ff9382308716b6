/*
 * Reads vehicle data for the selected virtual key over Bluetooth LE. Once the session flag is set,
 * it takes the selected key from the key source and passes it through the connection check built
 * from the BLE client. It then hands the key to GetVehicleDataFunction, along with both
 * vehicle-data controllers and the requested items; that function picks the controller by module
 * type, batches the requests and merges the answers. A closed session ends in a
 * SessionClosedException error before any key lookup.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.KaasInstance;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.internal.SelectedVirtualKeySource;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.usecase.ble.BleConnectionCheck;

import io.reactivex.Single;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Bottom layer use case that handles the communication with the different existing controllers.
 */
public class GetVehicleData extends UseCase<VehicleDataResponse, GetVehicleData.Params> {
    private final KaasPreferences sessionState;
    private final KaasBleClient bleClient;
    private final VehicleDataController rabbitController;
    private final VehicleDataController mouseController;
    private final SelectedVirtualKeySource virtualKeySource;


    /**
     * Holds the requested items as the varargs array it was given. Calling of() with no arguments
     * gives an empty array, and the order of the items is the order later used to split them into
     * requests.
     */
    public static final class Params {
        private final DataItem[] dataItems;

        private Params(DataItem... dataItems) {
            this.dataItems = dataItems;
        }

        public static Params of(DataItem... dataItems) {
            return new Params(dataItems);
        }

        @Override
        public final String toString() {
            return "Params{" +
                    "dataItems=" + Arrays.asList(dataItems).toString() +
                    '}';
        }
    }

    @Inject
    public GetVehicleData(JobExecutor executor, KaasInstance kaasInstance, KaasPreferences sessionState,
                   KaasBleClient bleClient,
                   SelectedVirtualKeySource virtualKeySource,
                   @Named("RabbitVehicleDataController") VehicleDataController rabbitController,
                   @Named("MouseVehicleDataController") VehicleDataController mouseController) {
        super(executor);
        this.sessionState = sessionState;
        this.bleClient = bleClient;
        this.virtualKeySource = virtualKeySource;
        this.rabbitController = rabbitController;
        this.mouseController = mouseController;
    }

    @Override
    protected final String getName() {
        return "GetVehicleData";
    }

    /**
     * Both controllers go in a list, and which one serves the request is decided later from the
     * key's module type, not here. Each flatMap runs only after the previous step emits, so a
     * failed key lookup or connection check stops the chain before any data is requested.
     */
    @Override
    public final Single<VehicleDataResponse> buildSingle(Params parameters) {
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        return virtualKeySource.getSelectedVirtualKey()
                .flatMap(BleConnectionCheck.requireConnected(bleClient))
                .flatMap(new GetVehicleDataFunction(bleClient, Arrays.asList(rabbitController, mouseController), parameters.dataItems));
    }

}
