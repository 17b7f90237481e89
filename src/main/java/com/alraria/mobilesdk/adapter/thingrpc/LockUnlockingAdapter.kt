/*
 * Sends an unlock command over the session stored for the given address; session lookup,
 * communication and timeout failures are rethrown as LockOperatingException with the message
 * Unlocking failed and the original cause.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.UnlockConversation
import com.alraria.mobilesdk.spi.LockUnlockingPort
import com.alraria.mobilesdk.spi.exception.LockOperatingException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

class LockUnlockingAdapter(
    private val context: SessionContext,
): LockUnlockingPort {

    /**
     * Has no return value, so success is signalled only by the absence of an exception.
     */
    override fun unlock(macAddress: String) {
        try {
            UnlockConversation().execute(context.get(macAddress))
        } catch (e: SessionException) {
            throw LockOperatingException("Unlocking failed", e)
        } catch (e: ComException) {
            throw LockOperatingException("Unlocking failed", e)
        } catch (e: Timeout) {
            throw LockOperatingException("Unlocking failed", e)
        }
    }
}
