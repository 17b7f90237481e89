/*
 * Hands an invitation to an activator that is resolved only when the call runs.
 */
package com.alraria.mobilesdk.config

import androidx.core.util.Consumer

import com.alraria.mobilesdk.api.OperatingDeviceActivating
import com.alraria.mobilesdk.api.model.Invitation

// Activates the operating device with the lazily resolved [OperatingDeviceActivating].
internal suspend fun activateOperatingDeviceCall(
    invitation: Invitation,
    callback: Consumer<OperatingDeviceActivating.Result>,
    operatingDeviceActivating: Lazy<OperatingDeviceActivating>
) {
    // Nothing is returned, so the outcome reaches the caller only through callback.
    operatingDeviceActivating.value
        .activateOperatingDevice(
            invitation,
            callback
        )
}
