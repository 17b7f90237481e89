/*
 * Starts a firmware update on a connected lock through a lazily provided FirmwareUpdate, passing
 * the result callback along unchanged.
 */
package com.alraria.mobilesdk.config

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.FirmwareUpdate
import com.alraria.mobilesdk.api.model.ConnectedLock

internal fun updateFirmwareWith(
    connectedLock: ConnectedLock,
    callback: Consumer<FirmwareUpdate.Result>,
    instance: Lazy<FirmwareUpdate>
) {
    // The FirmwareUpdate is first obtained here, when value is read.
    instance.value.updateFirmware(connectedLock, callback)
}
