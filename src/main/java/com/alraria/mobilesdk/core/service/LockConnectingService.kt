/*
 * Keeps track of a single secure lock connection and, on each connect request, decides whether to
 * reuse it, close sessions and reconnect, or connect fresh. connect picks the branch from the
 * cached secureConnection. executeConnection forwards the request to the connecting port, and
 * createConnectingResult maps each port result to a service result while updating the cache. The
 * cache therefore holds a connection only after a LockConnected result, and removeSecureConnection
 * clears it so the next connect goes straight to the port.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.model.SecureLockConnection
import com.alraria.mobilesdk.spi.LockConnectingPort
import com.alraria.mobilesdk.spi.LockSessionsClosingPort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LockConnectingService(
    private val lockConnecting: LockConnectingPort,
    private val sessionsClosing: LockSessionsClosingPort,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : ILockConnectingService {

    /**
     * Last connection reported as connected. It is written only by port results or
     * removeSecureConnection, and connect reads it to choose its branch.
     */
    private var secureConnection: SecureLockConnection? = null

    private fun createConnectingResult(result: LockConnectingPort.Result) = when (result) {
        is LockConnectingPort.Result.LockConnected -> {
            secureConnection = result.secureLockConnection
            ILockConnectingService.Result.LockConnected(result.secureLockConnection!!)
        }
        is LockConnectingPort.Result.LockConnectionFailed -> {
            secureConnection = null
            ILockConnectingService.Result.LockConnectionFailed(result.cause)
        }
        is LockConnectingPort.Result.LockDisconnected -> {
            secureConnection = null
            ILockConnectingService.Result.LockDisconnected(result.cause)
        }
    }

    private fun executeConnection(
        lock: LockModel,
        callback: (ILockConnectingService.Result) -> Unit
    ) {
        lockConnecting.connect(lock) { result ->
            callback(createConnectingResult(result))
        }
    }


    override fun connect(
        lock: LockModel,
        callback: (ILockConnectingService.Result) -> Unit
    ) {
        // There is a connection with another address
        if (secureConnection?.lock?.address != lock.address && secureConnection != null) {
            // Close all other sessions, then connect to the new address
            val macAddress = listOf(lock.address)

            // This branch reports asynchronously on coroutineScope (Dispatchers.IO by default):
            // after closeSessions returns and a 1000 ms delay, it calls the port. The other two
            // branches call the callback or the port directly from connect.
            coroutineScope.launch {
                sessionsClosing.closeSessions(macAddress)

                delay(1000)

                executeConnection(lock, callback)
            }
        }
        // Already connected to the correct address
        else if (secureConnection?.lock?.address == lock.address && secureConnection != null) {
            callback(ILockConnectingService.Result.LockAlreadyConnected(secureConnection!!))
        }
        // Not connected to an address yet
        else {
            // Just connect directly
            executeConnection(lock, callback)
        }
    }

    override fun removeSecureConnection() {
        secureConnection = null
    }
}
