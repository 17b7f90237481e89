/*
 * Reads the device's clock through the maintenance getRtcTime call and returns the time with its
 * signature as a LockTimeModel; it runs at HIGH priority.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.alraria.mobilesdk.adapter.thingrpc.Conversation
import com.alraria.mobilesdk.model.LockTimeModel
import com.alraria.mobilesdk.model.Signature
import com.assaabloy.stg.android.aadcp.Session

class GetRtcTimeConversation : Conversation<LockTimeModel> {
    override fun execute(session: Session): LockTimeModel {
        val response = session.call(
            "maintenance",
            "getRtcTime",
            GetRtcTime.Response::class.java
        )
        // Time and signature bytes pass through unchanged; no signature check happens here.
        return LockTimeModel(
            time = response.time,
            signature = Signature(encoded = response.sig)
        )
    }

    override fun priority(): Conversation.Priority {
        return Conversation.Priority.HIGH
    }
}
