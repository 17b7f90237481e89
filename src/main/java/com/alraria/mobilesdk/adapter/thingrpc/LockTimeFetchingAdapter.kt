/*
 * Reads the lock's real-time clock over the session stored for a MAC address and returns it as a
 * LockTimeModel.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.GetRtcTimeConversation
import com.alraria.mobilesdk.model.LockTimeModel
import com.alraria.mobilesdk.spi.LockTimeFetchingPort
import com.alraria.mobilesdk.spi.exception.LockTimeFetchingException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

class LockTimeFetchingAdapter(
    private val context: SessionContext
): LockTimeFetchingPort {

    /**
     * Session lookup, communication and timeout failures all become LockTimeFetchingException;
     * only the cause is passed, so callers should inspect the cause for detail.
     */
    override fun fetchLockTime(macAddress: String): LockTimeModel {
        try {
            return GetRtcTimeConversation().execute(
                context.get(macAddress)
            )
        } catch (e: SessionException) {
            throw LockTimeFetchingException(cause = e)
        } catch (e: ComException) {
            throw LockTimeFetchingException(cause = e)
        } catch (e: Timeout) {
            throw LockTimeFetchingException(cause = e)
        }
    }
}
