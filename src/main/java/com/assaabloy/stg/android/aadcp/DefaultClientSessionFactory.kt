/*
 * Builds each ClientSession with the library's builder: the serializer seeds the builder, the byte
 * channel carries the traffic, and the host key is set as the thing public key.
 */
package com.assaabloy.stg.android.aadcp

import com.assaabloy.stg.aadcp.thingrpc.client.ClientSession
import com.assaabloy.stg.aadcp.thingrpc.common.ByteChannel
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer

object DefaultClientSessionFactory : ClientSessionFactory {
    override fun createClientSession(
        byteChannel: ByteChannel,
        hostPublicKey: ByteArray,
        serializer: ThingRpcDomainSerializer
    ): ClientSession {
        return ClientSession.builder(serializer)
                .byteChannel(byteChannel)
                .thingPublicKey(hostPublicKey)
                .build()
    }
}
