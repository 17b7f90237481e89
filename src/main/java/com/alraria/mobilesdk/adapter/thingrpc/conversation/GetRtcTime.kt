/*
 * Declares the clock read reply: a time value and signature bytes, zero and empty by default.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable

internal class GetRtcTime {
    class Response : ThingRpcSerializable {
        var time: Long = 0
        var sig: ByteArray = ByteArray(0)
    }
}
