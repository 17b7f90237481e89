/*
 * Sends the Firmware service's enableTransfer operation with no request body and discards the
 * empty reply; it is the only conversation here that reports LOW priority.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable
import com.assaabloy.stg.android.aadcp.Session

internal class FirmwareEnableTransfer : Conversation<Unit> {

    override fun execute(session: Session): Unit {
        session.call(
            service = "Firmware",
            operation = "enableTransfer",
            response = Response::class.java
        )
    }

    override fun priority(): Conversation.Priority {
        return Conversation.Priority.LOW
    }

    /**
     * Empty reply type, needed only so the session call has a class to read into.
     */
    class Response : ThingRpcSerializable {}
}
