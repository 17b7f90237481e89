/*
 * Writes a signed time to a lock: it logs in on the stored session with the delegation carried in
 * the SignedTimeModel, then sets the lock's clock to its lockTime on that same session.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.LoginConversation
import com.alraria.mobilesdk.adapter.thingrpc.conversation.SetRtcTimeConversation
import com.alraria.mobilesdk.model.SignedTimeModel
import com.alraria.mobilesdk.spi.LockTimeSavingPort
import com.alraria.mobilesdk.spi.exception.LockTimeSavingException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

class LockTimeSavingAdapter(
    private val context: SessionContext
): LockTimeSavingPort {

    override fun saveLockTime(macAddress: String, signedTimeModel: SignedTimeModel) {
        try {
            val session = context.get(macAddress)
            // Login runs first and its returned permissions are ignored; if it throws, the clock
            // is never set, and any session, communication or timeout failure becomes
            // LockTimeSavingException.
            LoginConversation(
                listOf(signedTimeModel.delegation)
            ).execute(session)
            SetRtcTimeConversation(
                signedTimeModel.lockTime
            ).execute(session)
        } catch (e: SessionException) {
            throw LockTimeSavingException(cause = e)
        } catch (e: ComException) {
            throw LockTimeSavingException(cause = e)
        } catch (e: Timeout) {
            throw LockTimeSavingException(cause = e)
        }
    }
}
