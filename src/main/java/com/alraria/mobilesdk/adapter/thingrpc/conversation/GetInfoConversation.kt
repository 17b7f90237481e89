/*
 * Reads firmware version, model and build info from the Firmware service's info operation and
 * returns the reply object itself to the caller; it runs at HIGH priority.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable
import com.assaabloy.stg.android.aadcp.Session

class GetInfoConversation : Conversation<GetInfoConversation.Response> {

    override fun execute(session: Session): Response {
        return session.call(
            service = "Firmware",
            operation = "info",
            response = Response::class.java
        )
    }

    override fun priority(): Conversation.Priority {
        return Conversation.Priority.HIGH
    }

    /**
     * Same fields as GetInfo.Response but a separate type; this nested one is what callers
     * receive.
     */
    class Response : ThingRpcSerializable {
        var firmwareVersion: String = ""
        var model: String = ""
        var buildInfo: String = ""
    }
}
