/*
 * Connects to a lock through the Mobile Keys reader API and reports the outcome through one caller
 * callback as LockConnected, LockConnectionFailed or LockDisconnected. connect first registers a
 * connection-failed callback on the shared callbackContext, a secure-session listener and a
 * reader-connection listener, and only then asks connectionTrigger to open the reader by address.
 * That way a listener is already waiting for any event the opening attempt raises. Every ending
 * path unregisters both receivers through unregisterReceivers.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

import android.content.Context

import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.spi.LockConnectingPort
import com.alraria.mobilesdk.spi.ReceiverUnregistrationPort
import com.alraria.mobilesdk.spi.exception.LockConnectionException
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.securesession.SecureSessionCallback
import com.assaabloy.mobilekeys.api.securesession.SecureSessionListener
import com.assaabloy.mobilekeys.api.securesession.SeosSecureSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LockConnectingAdapter (
    applicationContext: Context,
    private val callbackContext: ConnectionCallbackContext,
    private val connectionTrigger: LockConnectionTrigger,
    private val secureSessionCallback: SecureSessionCallback = SecureSessionCallback(applicationContext),
    private val connectionCallback: ReaderConnectionCallback = ReaderConnectionCallback(applicationContext),
    private val callbackScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) : LockConnectingPort, ReceiverUnregistrationPort {

    /**
     * Closed and failed events hop onto callbackScope and unregister both receivers before
     * reporting the opening status and which kind of ending occurred. Opening is ignored because
     * success is reported by the secure-session listener instead.
     */
    private fun registerReaderConnectionListener(callback: (OpeningStatus, DisconnectionType) -> Unit) {
        connectionCallback.registerReceiver(object : ReaderConnectionListener {
            override fun onReaderConnectionClosed(reader: Reader, openingResult: OpeningResult) {
                callbackScope.launch {
                    unregisterReceivers()
                    callback(openingResult.openingStatus, DisconnectionType.CONNECTION_CLOSED)
                }
            }

            override fun onReaderConnectionFailed(reader: Reader, openingType: OpeningType, openingStatus: OpeningStatus) {
                callbackScope.launch {
                    unregisterReceivers()
                    callback(openingStatus, DisconnectionType.CONNECTION_ATTEMPT_FAILED)
                }
            }

            override fun onReaderConnectionOpened(reader: Reader, openingType: OpeningType) {
                // Do nothing here
            }
        })
    }

    override fun connect(lock: LockModel, callback: (result: LockConnectingPort.Result) -> Unit) {

        // The failure callback is keyed by lock address, and errorStatus is passed to the caller
        // unchanged. It is removed once a session opens, once the reader listener fires, or once
        // the trigger throws.
        callbackContext.addConnectionFailedCallback(lock.address) { errorStatus ->
            unregisterReceivers()
            callback(errorStatus)
        }

        secureSessionCallback.registerReceiver(object : SecureSessionListener {
            override fun secureSessionClosed(seosSecureSession: SeosSecureSession) {
            }

            // Removing the failed callback before reporting LockConnected keeps a later connection
            // failure from arriving after the connection was reported as successful.
            override fun secureSessionOpened(seosSecureSession: SeosSecureSession) {
                callbackScope.launch {

                    callbackContext.removeConnectionFailedCallback(lock.address)

                    // The session's other public key becomes the host key and its own key becomes
                    // the client key.
                    val connection = SeosSecureLockConnection(
                        lock = lock,
                        hostPublicKey = seosSecureSession.publicKeys.otherPublicKey(),
                        clientPublicKey = seosSecureSession.publicKeys.selfPublicKey(),
                        seosSecureSession = seosSecureSession
                    )

                    callback(LockConnectingPort.Result.LockConnected(connection))

                    // This callback is registered only after LockConnected has been delivered, so
                    // a disconnection from this path cannot reach the caller before the connection
                    // does.
                    callbackContext.addDisconnectionCallback(lock.address) {
                        unregisterReceivers()
                        callback(LockConnectingPort.Result.LockDisconnected(LockConnectionException("Lock disconnected")))
                    }
                }
            }
        })

        registerReaderConnectionListener { openingStatus, disconnectionType ->
            callbackContext.removeConnectionFailedCallback(lock.address)
            // A reader failure becomes LockConnectionFailed and a closed reader becomes
            // LockDisconnected, each carrying the OpeningStatus name in its message.
            when (disconnectionType) {
                DisconnectionType.CONNECTION_ATTEMPT_FAILED -> callback(
                    LockConnectingPort.Result.LockConnectionFailed(LockConnectionException("Lock connection failed with status ${openingStatus.name}"))
                )

                DisconnectionType.CONNECTION_CLOSED -> callback(
                    LockConnectingPort.Result.LockDisconnected(LockConnectionException("Lock disconnected with status ${openingStatus.name}"))
                )
                else -> {}
            }
        }

        // If no listed reader has this address, connectToReader returns without error. Any outcome
        // then comes only from the listeners or callbackContext.
        try {
            connectionTrigger.connectToReader(lock.address)
        } catch (e: IllegalStateException) {
            // Here the caller gets the failure straight from the exception, so every registration
            // made above is undone first.
            callbackContext.removeConnectionFailedCallback(lock.address)
            unregisterReceivers()
            callback(
                LockConnectingPort.Result.LockConnectionFailed(
                    LockConnectionException(
                        "Could not connect to reader, $e"
                    )
                )
            )
        }
    }

    /**
     * Shared by every ending path and exposed through ReceiverUnregistrationPort.
     */
    override fun unregisterReceivers() {
        secureSessionCallback.unregisterReceiver()
        connectionCallback.unregisterReceiver()
    }
}
