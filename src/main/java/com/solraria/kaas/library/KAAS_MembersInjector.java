/*
 * Static setters that each store one collaborator directly into a field of a KAAS instance. Every
 * method writes a single field and returns, with no null check and no dependence on the others, so
 * a field stays unset until its own injector has run.
 */
package com.solraria.kaas.library;

import com.solraria.kaas.library.operation.CreateSessionRequestTokenOperation;
import com.solraria.kaas.library.operation.GetVirtualKeysOperation;
import com.solraria.kaas.library.operation.RevokeVirtualKeyOperation;
import com.solraria.kaas.library.operation.UpdateVirtualKeyOperation;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.preferences.SensitivePreferences;
import com.solraria.kaas.library.usecase.BluetoothStateChanged;
import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.ConnectVehicle;
import com.solraria.kaas.library.usecase.ConnectionState;
import com.solraria.kaas.library.usecase.ConnectionStateChanged;
import com.solraria.kaas.library.usecase.CreateSessionRequestToken;
import com.solraria.kaas.library.usecase.CreateVirtualKey;
import com.solraria.kaas.library.usecase.DisconnectVehicle;
import com.solraria.kaas.library.usecase.DiscoverVehicleData;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKey;
import com.solraria.kaas.library.usecase.GetVehicleData;
import com.solraria.kaas.library.usecase.OpenSession;
import com.solraria.kaas.library.usecase.ReadVehicleData;
import com.solraria.kaas.library.usecase.ScanVehicle;
import com.solraria.kaas.library.usecase.SelectVirtualKey;
import com.solraria.kaas.library.usecase.SendCommand;
import com.solraria.kaas.library.usecase.UpdateClientDevice;
import com.solraria.kaas.library.usecase.VehicleDataChanged;

/**
 * Sets the injected fields of {@link KAAS}, one method per field, as the component builds them.
 */
public final class KAAS_MembersInjector {

    /**
     * Private, so the class is used only through its static methods.
     */
    private KAAS_MembersInjector() {
    }

    /**
     * The field name differs from the type: a ReadVehicleData use case goes into
     * readRawVehicleData.
     */
    public static void injectReadRawVehicleData(KAAS instance, ReadVehicleData readRawVehicleData) {
        instance.readRawVehicleData = readRawVehicleData;
    }

    /**
     * Like every setter here, this overwrites any earlier value, so a second call keeps the second
     * object.
     */
    public static void injectSelectVirtualKey(KAAS instance, SelectVirtualKey selectVirtualKey) {
        instance.selectVirtualKey = selectVirtualKey;
    }

    public static void injectBluetoothStateChanged(KAAS instance, BluetoothStateChanged bluetoothStateChanged) {
        instance.bluetoothStateChanged = bluetoothStateChanged;
    }

    public static void injectConnectVehicle(KAAS instance, ConnectVehicle connectVehicle) {
        instance.connectVehicle = connectVehicle;
    }

    public static void injectDisconnectVehicle(KAAS instance, DisconnectVehicle disconnectVehicle) {
        instance.disconnectVehicle = disconnectVehicle;
    }

    /**
     * connectionState and connectionStateChanged are separate fields of different types; this sets
     * only the first.
     */
    public static void injectConnectionState(KAAS instance, ConnectionState connectionState) {
        instance.connectionState = connectionState;
    }

    public static void injectCreateVirtualKey(KAAS instance, CreateVirtualKey createVirtualKey) {
        instance.createVirtualKey = createVirtualKey;
    }

    public static void injectScanVehicle(KAAS instance, ScanVehicle scanVehicle) {
        instance.scanVehicle = scanVehicle;
    }

    public static void injectSendCommand(KAAS instance, SendCommand sendCommand) {
        instance.sendCommand = sendCommand;
    }

    public static void injectVehicleDataChanged(KAAS instance, VehicleDataChanged vehicleDataChanged) {
        instance.vehicleDataChanged = vehicleDataChanged;
    }

    /**
     * getVehicleData and vehicleDataChanged are separate collaborators, set by separate injectors.
     */
    public static void injectGetVehicleData(KAAS instance, GetVehicleData getVehicleData) {
        instance.getVehicleData = getVehicleData;
    }

    /**
     * Takes the operation type GetVirtualKeysOperation rather than a use case type, unlike most
     * injectors here.
     */
    public static void injectGetVirtualKeys(KAAS instance, GetVirtualKeysOperation getVirtualKeys) {
        instance.getVirtualKeys = getVirtualKeys;
    }

    public static void injectDiscoverVehicleData(KAAS instance, DiscoverVehicleData discoverVehicleData) {
        instance.discoverVehicleData = discoverVehicleData;
    }

    public static void injectGetSelectedVirtualKey(KAAS instance, GetSelectedVirtualKey getSelectedVirtualKey) {
        instance.getSelectedVirtualKey = getSelectedVirtualKey;
    }

    public static void injectOpenSession(KAAS instance, OpenSession openSession) {
        instance.openSession = openSession;
    }

    /**
     * Sets the use case; the separate getSessionRequestToken field receives a
     * CreateSessionRequestTokenOperation through injectGetSessionRequestToken.
     */
    public static void injectCreateSessionRequestToken(KAAS instance, CreateSessionRequestToken createSessionRequestToken) {
        instance.createSessionRequestToken = createSessionRequestToken;
    }

    /**
     * Like getVirtualKeys, this field takes an operation type rather than a use case type.
     */
    public static void injectRevokeVirtualKey(KAAS instance, RevokeVirtualKeyOperation revokeVirtualKey) {
        instance.revokeVirtualKey = revokeVirtualKey;
    }

    public static void injectCloseSession(KAAS instance, CloseSession closeSession) {
        instance.closeSession = closeSession;
    }

    /**
     * Also takes an operation type, UpdateVirtualKeyOperation, rather than a use case type.
     */
    public static void injectUpdateVirtualKey(KAAS instance, UpdateVirtualKeyOperation updateVirtualKey) {
        instance.updateVirtualKey = updateVirtualKey;
    }

    public static void injectConnectionStateChanged(KAAS instance, ConnectionStateChanged connectionStateChanged) {
        instance.connectionStateChanged = connectionStateChanged;
    }

    /**
     * Plain and sensitive preferences are two distinct types kept in two fields, each set by its
     * own injector.
     */
    public static void injectKaasPreferences(KAAS instance, KaasPreferences kaasPreferences) {
        instance.kaasPreferences = kaasPreferences;
    }

    public static void injectSensitivePreferences(KAAS instance, SensitivePreferences sensitivePreferences) {
        instance.sensitivePreferences = sensitivePreferences;
    }

    /**
     * Field name and type disagree: getSessionRequestToken holds a
     * CreateSessionRequestTokenOperation, which is distinct from the CreateSessionRequestToken in
     * createSessionRequestToken.
     */
    public static void injectGetSessionRequestToken(KAAS instance, CreateSessionRequestTokenOperation getSessionRequestToken) {
        instance.getSessionRequestToken = getSessionRequestToken;
    }

    public static void injectUpdateClientDevice(KAAS instance, UpdateClientDevice updateClientDevice) {
        instance.updateClientDevice = updateClientDevice;
    }
}
