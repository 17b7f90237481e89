/*
 * Groups the payloads for setting a lock's real-time clock: a signed time value in, and an empty
 * reply.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable

class SetRtcTime {
    data class Request(
        val time: Long,
        val signature: ByteArray
    ) : ThingRpcSerializable

    /**
     * Has no fields, so it only confirms that the call returned.
     */
    class Response: ThingRpcSerializable
}
