/*
 * Sends the "lock" call to the "lock" service, waits for its result and then discards it, so the
 * caller only learns whether the call threw.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.assaabloy.stg.android.aadcp.Session

class LockConversation: Conversation<Unit> {
    override fun execute(session: Session) {
        // No request argument is passed; the reply is read as a LockOperatingResult.
        session.call(
            "lock",
            "lock",
            LockOperatingResult::class.java
        )
    }

    override fun priority() = Conversation.Priority.HIGH
}
