/*
 * Runs a firmware update on a connected lock in two port steps: enabling transfer at the lock's
 * address, then the update itself. Each step returns a string that must equal "Success" for the
 * next step or the final Success result. The close-GATT-on-handover setting is switched off before
 * both steps and switched back on afterwards, and the GATT clearing port is called before either
 * step.
 */
package com.alraria.mobilesdk.core.usecases

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.FirmwareUpdate
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.spi.CloseGattOnHandoverSettingPort
import com.alraria.mobilesdk.spi.FirmwareEnableTransferPort
import com.alraria.mobilesdk.spi.FirmwareUpdatePort
import com.alraria.mobilesdk.spi.GattClearingPort

internal class FirmwareUpdateUseCase(
    private val updateAdapter: FirmwareUpdatePort,
    private val enableTransferAdapter: FirmwareEnableTransferPort,
    private val bluetoothHandoverAdapter: GattClearingPort,
    private val closeGattOnHandoverSetting: CloseGattOnHandoverSettingPort
) : FirmwareUpdate {

    override fun updateFirmware(connectedLock: ConnectedLock, callback: Consumer<FirmwareUpdate.Result>) {
        closeGattOnHandoverSetting.setCloseGattOnHandover(false)
        bluetoothHandoverAdapter.clear()
        // If enabling does not return "Success", the update port is never called and the result is
        // Failed.
        when (enableTransferAdapter.enable(connectedLock.address)) {
            "Success" -> {
                when (updateAdapter.update(connectedLock.publicKeyBytes, connectedLock.address)) {
                    "Success" -> callback.accept(FirmwareUpdate.Result.Success())
                    else -> callback.accept(FirmwareUpdate.Result.Failed())
                }
            }
            else -> callback.accept(FirmwareUpdate.Result.Failed())
        }
        // Restored only after the callback has already been invoked, on both the success and the
        // failure path.
        closeGattOnHandoverSetting.setCloseGattOnHandover(true)
    }
}
