/*
 * Sets the lock's clock from a LockTimeModel by calling "maintenance"/"setRtcTime" with the time
 * and the encoded bytes of its signature. The reply holds no data and is dropped.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.alraria.mobilesdk.model.LockTimeModel
import com.assaabloy.stg.android.aadcp.Session

class SetRtcTimeConversation(private val lockTime: LockTimeModel): Conversation<Unit> {

    override fun execute(session: Session) {
        // The signature is sent as its encoded bytes next to the time value.
        session.call(
            "maintenance",
            "setRtcTime",
            SetRtcTime.Request(
                lockTime.time,
                lockTime.signature.encoded
            ),
            SetRtcTime.Response::class.java
        )
    }

    override fun priority() = Conversation.Priority.HIGH
}
