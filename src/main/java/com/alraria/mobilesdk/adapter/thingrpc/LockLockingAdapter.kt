/*
 * Sends a lock command over the session stored for the given address and rethrows session,
 * communication and timeout failures as one LockOperatingException that keeps the original as its
 * cause.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.LockConversation
import com.alraria.mobilesdk.spi.LockLockingPort
import com.alraria.mobilesdk.spi.exception.LockOperatingException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

class LockLockingAdapter(
    private val context: SessionContext
): LockLockingPort {

    /**
     * A missing session fails here too, since the context lookup throws SessionException.
     */
    override fun lock(macAddress: String) {
        try {
            LockConversation().execute(context.get(macAddress))
        } catch (e: SessionException) {
            throw LockOperatingException("Locking failed", e)
        } catch (e: ComException) {
            throw LockOperatingException("Locking failed", e)
        } catch (e: Timeout) {
            throw LockOperatingException("Locking failed", e)
        }
    }
}
