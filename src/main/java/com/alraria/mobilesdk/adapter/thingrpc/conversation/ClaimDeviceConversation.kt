/*
 * Claims the device through the session under the "Device" service name, sending the encoded bytes
 * of the public key given at construction; it returns nothing and runs at HIGH priority.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.alraria.mobilesdk.model.PublicKey
import com.assaabloy.stg.android.aadcp.Session

internal class ClaimDeviceConversation(private val publicKey: PublicKey) : Conversation<Unit> {
    override fun execute(session: Session) {
        session.claim(
            serviceName = "Device",
            publicKey = publicKey.encoded
        )
    }

    override fun priority(): Conversation.Priority {
        return Conversation.Priority.HIGH
    }
}
