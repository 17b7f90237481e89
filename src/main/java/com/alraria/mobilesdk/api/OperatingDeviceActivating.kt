/*
 * Declares activating this operating device from an Invitation; the callback gets one of two
 * singleton outcomes.
 */
package com.alraria.mobilesdk.api

import androidx.core.util.Consumer
import com.alraria.mobilesdk.api.model.Invitation

interface OperatingDeviceActivating {
    fun activateOperatingDevice(
        invitation: Invitation,
        callback: Consumer<Result>
    )

    sealed class Result {
        // Any result other than ActivationFailed counts as success.
        fun isSuccess() = this !is ActivationFailed
        fun isFailure() = this is ActivationFailed

        object OperatingDeviceActivated : Result()
        object ActivationFailed : Result()
    }
}
