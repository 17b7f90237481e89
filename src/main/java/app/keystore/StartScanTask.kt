/*
 * Runnable that restarts scanning on a PeripheralController: it stops any current scan and stores
 * the new context and settings through the controller's static setters. It then builds and stores
 * the reader registry, the advertising controller and both broadcast receivers.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

internal class StartScanTask(
    private val peripheralController: PeripheralController,
    private val context: Context,
    private val configuration: ScanConfiguration,
) : Runnable {
    override fun run() {
        // Runs before any setter below, so it acts on the previous context and configuration
        // rather than the new ones.
        PeripheralController.stopScanInternal(peripheralController)
        PeripheralController.setContext(peripheralController, context)
        PeripheralController.setAllowPeripheralRole(peripheralController, false)
        PeripheralController.setScanConfiguration(peripheralController, configuration)
        // UUIDs come from the keys of the global MobileKeysApi scan configuration's
        // lockServiceCodeUuids map, not from the configuration passed in.
        PeripheralController.setServiceCodeUuidList(peripheralController, ServiceCodeUuidList(MobileKeysApi.getInstance().readerConnectionController.scanConfiguration.lockServiceCodeUuids().keys.toList()))
        // Needs the UUID list set on the line above, since it reads that list back through the
        // getter.
        PeripheralController.setReaderRegistry(peripheralController, GattConnector.create(context, PeripheralController.getDeviceName(peripheralController), PeripheralController.getServiceCodeUuidList(peripheralController), configuration, peripheralController))
        PeripheralController.setObservabilityConverter(peripheralController, peripheralController.getObservabilityConverter())

        val advertisingController = PeripheralController.advertisingController(peripheralController).create(
            PeripheralController.getDeviceName(peripheralController), context, peripheralController, PeripheralController.getServiceCodeUuidList(peripheralController))
        advertisingController.start()
        PeripheralController.setAdvertisingController(peripheralController, advertisingController)

        val stateReceiver = StateReceiver(context, peripheralController)
        // Each receiver is registered before it is stored on the controller.
        stateReceiver.register()
        PeripheralController.setStateReceiver(peripheralController, stateReceiver)

        val bluetoothStateChangeReceiver = BluetoothStateChangeReceiver(peripheralController, context)
        bluetoothStateChangeReceiver.register()
        PeripheralController.setBluetoothStateChangeReceiver(peripheralController, bluetoothStateChangeReceiver)
    }
}
