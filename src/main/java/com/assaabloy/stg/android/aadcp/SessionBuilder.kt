/*
 * Gives callers a single entry point that returns a Session without opening it, so open must be
 * called before any remote operation. The defaults are no delegations, DefaultErrorTypeFactory, a
 * call timeout of 15000, and a TimberLogger.
 */
package com.assaabloy.stg.android.aadcp

import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer
import com.assaabloy.stg.aadcp.thingrpc.deleg.SignedChain
import com.assaabloy.stg.android.aadcp.error.DefaultErrorTypeFactory
import com.assaabloy.stg.android.aadcp.error.ErrorTypeFactory
import com.assaabloy.stg.android.aadcp.util.Logger
import com.assaabloy.stg.android.aadcp.util.TimberLogger

class SessionBuilder {
    companion object {

        @JvmStatic
        @JvmOverloads
        fun create(byteChannel: ByteChannel,
                   serializer: ThingRpcDomainSerializer,
                   hostPublicKey: ByteArray,
                   clientPublicKey: ByteArray,
                   delegations: List<SignedChain> = listOf(),
                   errorTypeFactory: ErrorTypeFactory = DefaultErrorTypeFactory,
                   callTimeout: Long = 15000L,
                   logger: Logger = TimberLogger()): Session {
            // SessionImpl takes the delegations third, so the arguments are reordered here.
            return SessionImpl(byteChannel, serializer, delegations, hostPublicKey, clientPublicKey, errorTypeFactory, callTimeout, logger)
        }
    }
}
