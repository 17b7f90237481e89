/*
 * Checks that the lock session for an address still answers by running an info query over it and
 * reporting the outcome as a boolean. Session lookup, communication and timeout failures are
 * logged at debug level and turned into false, so callers never see those exceptions.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.GetInfoConversation
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.LockKeepAlivePort
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

class LockKeepAliveAdapter(
    private val context: SessionContext,
    private val logger: IMobileSdkLogger = MobileSdkLogger(
        LockKeepAliveAdapter::class.java
    )
):
    LockKeepAlivePort {

    /**
     * Returns true only when the query completes; the query's result is discarded, so only
     * reachability matters.
     */
    override fun keepAlive(macAddress: String): Boolean {
        return try {
            GetInfoConversation().execute(context.get(macAddress))
            true
        } catch (e: SessionException) {
            logger.logDebug("Keepalive failed, lock firmware version fetching failed", e)
            false
        } catch (e: ComException) {
            logger.logDebug("Keepalive failed, lock firmware version fetching failed", e)
            false
        } catch (e: Timeout) {
            logger.logDebug("Keepalive failed, lock firmware version fetching failed", e)
            false
        }
    }
}
