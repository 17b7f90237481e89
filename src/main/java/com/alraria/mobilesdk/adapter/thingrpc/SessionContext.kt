/*
 * Holds open sessions in a map keyed by lock address: openSession stores entries with set, the
 * lock adapters fetch them with get, and close both closes a session and drops its entry.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.spi.LockSessionClosingPort
import com.assaabloy.stg.android.aadcp.Session
import com.assaabloy.stg.android.aadcp.error.SessionException
import com.assaabloy.stg.android.aadcp.error.UnknownSessionError

class SessionContext {

    private val logger: IMobileSdkLogger = MobileSdkLogger(SessionContext::class.java)
    private val sessionMapLocal: MutableMap<String, Session> = mutableMapOf()

    /**
     * Returns SessionLockAddressNotFound for an unknown address without touching the map;
     * otherwise the session is closed before its entry is removed.
     */
    fun close(address: String):LockSessionClosingPort.Result {
        if (!sessionMapLocal.containsKey(address)) {
            return LockSessionClosingPort.Result.SessionLockAddressNotFound
        }
        sessionMapLocal[address]?.close()
        sessionMapLocal.remove(address)
        return LockSessionClosingPort.Result.SessionClosed
    }

    /**
     * An absent address makes the map lookup null, and the forced non-null turns that into a
     * NullPointerException, which is logged and rethrown as SessionException with
     * UnknownSessionError.
     */
    @Throws(SessionException::class)
    fun get(address: String): Session {
        return try {
            sessionMapLocal[address]!!
        } catch (error: NullPointerException) {
            logger.logError("Session does not exist", error)
            throw SessionException(UnknownSessionError("Session with $address does not exist"))
        }
    }
    fun getAddresses(): Set<String> {
        return sessionMapLocal.keys
    }

    fun set(address: String, session: Session) {
        sessionMapLocal[address] = session
    }
}
