/*
 * Configures and starts the MobileKeys API for this SDK. initialize builds an application
 * configuration from MobileKeysConfig and a scan configuration from the connection trigger and the
 * handover adapter. It then initializes the API and requests application startup. Startup reports
 * its outcome asynchronously, and that outcome is only logged.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

import android.content.Context
import com.alraria.mobilesdk.adapter.mobilekeys.firmware.BluetoothHandoverAdapter
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

/**
 * @suppress
 */
class MobileKeysAdapter(
    private val applicationContext: Context,
    private val config: MobileKeysConfig,
    private val mobileKeysApi: MobileKeysApi,
    private val bluetoothHandover: BluetoothHandoverAdapter,
    private val lockConnectionTrigger: LockConnectionTrigger,
    private val logger: IMobileSdkLogger = MobileSdkLogger(MobileKeysAdapter::class.java)
) {
    @Throws(MobileKeysInitializationException::class)
    fun initialize() {
        val apiConfiguration = ApiConfiguration.Builder()
            .setApplicationId(config.id)
            .setApplicationDescription(config.description)
            .build()
        // The scan list holds only the trigger from lockConnectionTrigger, and scanning keeps
        // running while a reader connection is being made.
        val scanConfiguration = ScanConfiguration.Builder(
            listOf(lockConnectionTrigger.trigger),
            16777215,
            1024
        )
            .setBleHandover(bluetoothHandover)
            .setConnectingToReaderStopsScanning(false)
            .build()

        // These settings change the connection parameters of the configuration that is passed to
        // initialize on the next line.
        scanConfiguration.readerConnectionParams.setNegotiateMtu(true)
        scanConfiguration.readerConnectionParams.setApduFragmentTimeout(5000)

        mobileKeysApi.initialize(applicationContext, apiConfiguration, scanConfiguration)
        // Startup completes through this callback, so a failed startup is logged and is not thrown
        // to the caller of initialize.
        mobileKeysApi.getMobileKeys().applicationStartup(object : MobileKeysCallback {
            override fun handleMobileKeysTransactionCompleted() {
                logger.logDebug("MobileKeys startup completed")
            }

            override fun handleMobileKeysTransactionFailed(ex: MobileKeysException) {
                logger.logError("MobileKeys startup failed", ex)
            }
        })

        // Runs right after startup is requested, without waiting for its callback, so only the
        // result of initialize is checked.
        if (!mobileKeysApi.isInitialized) {
            throw MobileKeysInitializationException()
        }
    }
}
