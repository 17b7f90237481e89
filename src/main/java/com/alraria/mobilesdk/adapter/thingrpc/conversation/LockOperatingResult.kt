/*
 * Holds the reply to lock and unlock calls, with the lock state before the operation.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable

class LockOperatingResult: ThingRpcSerializable {
    /**
     * Starts as a default lock state of zeros and false.
     */
    val previousState = ThingRpcLockState()
}
