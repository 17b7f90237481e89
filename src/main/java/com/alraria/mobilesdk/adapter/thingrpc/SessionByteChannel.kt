/*
 * Adapts a SecureLockConnection to the ByteChannel interface the session reads and writes through,
 * forwarding close, read and write directly.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.model.SecureLockConnection
import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel
import com.assaabloy.stg.aadcp.thingrpc.common.ComException

class SessionByteChannel(private val secureLockConnection: SecureLockConnection) : ByteChannel {

    override fun close() {
        secureLockConnection.close()
    }

    override fun read(): ByteArray {
        // A null read is reported as ComException, which the adapters catch as a communication
        // failure.
        return secureLockConnection.read() ?: throw ComException("Could not read from byte channel")
    }

    override fun write(isLast: Boolean, vararg messages: ByteArray?) {
        secureLockConnection.write(*messages.map { it!! }.toTypedArray())
    }
}
