/*
 * Opens, registers and closes lock sessions, with SessionContext as the single store keyed by lock
 * address. openSession wraps the secure connection in a byte channel, builds a CBOR session from
 * it and the host and client public keys, opens it, and only then stores it, so a failed open
 * stores nothing new.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.model.SecureLockConnection
import com.alraria.mobilesdk.spi.LockSessionClosingPort
import com.alraria.mobilesdk.spi.LockSessionPort
import com.alraria.mobilesdk.spi.LockSessionsClosingPort
import com.assaabloy.stg.aadcp.thingrpc.common.CBORSerializer
import com.assaabloy.stg.android.aadcp.SessionBuilder

class LockSessionAdapter(private val sessionContext: SessionContext):
    LockSessionPort, LockSessionsClosingPort,
    LockSessionClosingPort {

    /**
     * filter builds a new list, so closeSessions can remove entries from the context while it
     * iterates.
     */
    private fun getAddresses(except: List<String>): List<String> {
        return sessionContext.getAddresses().filter { !except.contains(it) }
    }

    override fun closeSession(address: String):LockSessionClosingPort.Result {
        return sessionContext.close(address)
    }
    override fun closeSessions(except: List<String>) {
        getAddresses(except).forEach { sessionContext.close( it ) }
    }

    override fun openSession(secureLockConnection: SecureLockConnection) {
        val channel = SessionByteChannel(secureLockConnection)
        val serializer = CBORSerializer.instance()
        val session = SessionBuilder.create(
            channel,
            serializer,
            secureLockConnection.hostPublicKey,
            secureLockConnection.clientPublicKey
        )
        session.open()
        sessionContext.set(secureLockConnection.lock.address, session)
    }
}
