/*
 * Reads the lock's state through the lock service's getState operation and hands the reply back as
 * a ThingRpcLockState; it runs at HIGH priority.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.assaabloy.stg.android.aadcp.Session

class GetStateConversation : Conversation<ThingRpcLockState> {
    override fun execute(session: Session): ThingRpcLockState {
        return session.call(
            service = "lock",
            operation = "getState",
            response = ThingRpcLockState::class.java
        )
    }

    override fun priority(): Conversation.Priority {
        return Conversation.Priority.HIGH
    }
}
