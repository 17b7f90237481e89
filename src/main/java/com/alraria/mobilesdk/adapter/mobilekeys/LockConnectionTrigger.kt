/*
 * Opens a reader connection by picking the reader whose address matches from those listed by the
 * manual opening trigger.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.assaabloy.mobilekeys.api.ble.ManualOpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

class LockConnectionTrigger(
    val trigger: ManualOpeningTrigger = Trigger(),
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockConnectionTrigger::class.java)
) {

    fun connectToReader(address: String) {
        // Uses exact string equality and takes the first match.
        val reader: Reader? = trigger.listReaders().find { it.address() == address }

        // When nothing matches, the method returns silently, with no log entry and no exception.
        if (reader != null) {
            logger.logDebug("Connecting to reader: $address")
            trigger.openReader(reader, OpeningType.APPLICATION_SPECIFIC)
        }
    }
}
