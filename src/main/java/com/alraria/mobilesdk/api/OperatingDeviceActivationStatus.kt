/*
 * A synchronous query, with no callback, that returns whether the operating device is activated.
 */
package com.alraria.mobilesdk.api

interface OperatingDeviceActivationStatus {
    fun isOperatingDeviceActivated(): Boolean
}
