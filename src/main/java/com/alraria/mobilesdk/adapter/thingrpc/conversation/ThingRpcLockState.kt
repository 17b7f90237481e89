/*
 * Reports the lock state, door state and battery flag, with zeros and false as defaults.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable

data class ThingRpcLockState (
    val lockState: Int = 0,
    val doorState: Int = 0,
    val lowBattery: Boolean = false
): ThingRpcSerializable
