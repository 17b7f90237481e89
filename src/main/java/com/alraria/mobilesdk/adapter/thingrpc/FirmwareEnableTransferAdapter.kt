/*
 * Sends the firmware-enable-transfer conversation to a lock and reports the outcome as a plain
 * "Success" or "Failed" string instead of throwing.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.FirmwareEnableTransfer
import com.alraria.mobilesdk.spi.FirmwareEnableTransferPort

/**
 * A FirmwareEnableTransferPort implementation based on ThingRPC.
 */
class FirmwareEnableTransferAdapter(private val sessionContext: SessionContext) : FirmwareEnableTransferPort {
    override fun enable(macAddress: String): String {
        var result = "Failed"
        try {
            val convAuth = FirmwareEnableTransfer()
            val session = sessionContext.get(macAddress)
            convAuth.execute(session)
            // The session is closed only after the conversation succeeds. On any failure the close
            // is skipped.
            sessionContext.close(macAddress)
            result = "Success"

        } catch(e: Exception) {
            result = "Failed"
        }
        return result
    }
}
