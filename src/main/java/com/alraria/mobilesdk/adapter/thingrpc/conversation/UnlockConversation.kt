/*
 * Sends the "unlock" call to the "lock" service and discards its LockOperatingResult, so only a
 * thrown error reaches the caller.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.assaabloy.stg.android.aadcp.Session

class UnlockConversation: Conversation<Unit> {
    override fun execute(session: Session) {
        session.call(
            "lock",
            "unlock",
            LockOperatingResult::class.java
        )
    }

    override fun priority() = Conversation.Priority.HIGH
}
