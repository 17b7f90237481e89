/*
 * Keeps per-address callbacks in concurrent maps, one for failed connection attempts and one for
 * disconnections. Adding replaces any callback already stored for that address. Each callback is
 * removed before it runs, so it fires at most once, and a repeated or unknown address does
 * nothing.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

import com.alraria.mobilesdk.spi.LockConnectingPort
import com.alraria.mobilesdk.spi.exception.LockConnectionException
import java.util.concurrent.ConcurrentHashMap

class ConnectionCallbackContext {

    private val connectionFailedCallbacks: MutableMap<String, (LockConnectingPort.Result) -> Unit> =
        ConcurrentHashMap()

    private val disconnectionCallbacks: MutableMap<String, () -> Unit> = ConcurrentHashMap()

    fun addConnectionFailedCallback(address: String, callback: (LockConnectingPort.Result) -> Unit) {
        connectionFailedCallbacks[address] = callback
    }

    /**
     * Drops the callback without calling it, so a later failed attempt for this address reports
     * nothing.
     */
    fun removeConnectionFailedCallback(address: String) {
        connectionFailedCallbacks.remove(address)
    }

    fun addDisconnectionCallback(address: String, callback: () -> Unit) {
        disconnectionCallbacks[address] = callback
    }

    fun executeDisconnectionCallback(address: String) {
        disconnectionCallbacks.remove(address)?.invoke()
    }

    fun handleFailedConnectionAttempt(address: String) {
        connectionFailedCallbacks.remove(address)?.invoke(
            LockConnectingPort.Result.LockConnectionFailed(
                LockConnectionException("Could not establish secure session")
            )
        )
    }

}
