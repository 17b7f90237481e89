/*
 * Declares how a ClientSession is built from a byte channel, the host public key and a serializer,
 * so callers can change how sessions are constructed.
 */
package com.assaabloy.stg.android.aadcp

import com.assaabloy.stg.aadcp.thingrpc.client.ClientSession
import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer

interface ClientSessionFactory {
    fun createClientSession(
        byteChannel: ByteChannel,
        hostPublicKey: ByteArray,
        serializer: ThingRpcDomainSerializer
    ): ClientSession
}
