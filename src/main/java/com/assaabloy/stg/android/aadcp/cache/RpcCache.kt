/*
 * Declares a cache of RPC results addressed by object name and conversation, optionally narrowed
 * by a parameter value. Each operation has a form with parameters and one without.
 */
package com.assaabloy.stg.android.aadcp.cache

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable

interface RpcCache {
    /**
     * Returns null when nothing is stored for the key.
     */
    fun get(objectName: String, conversation: String): ThingRpcSerializable?
    fun get(objectName: String, conversation: String, parameters: ThingRpcSerializable): ThingRpcSerializable?

    fun put(objectName: String, conversation: String, value: ThingRpcSerializable): Unit
    fun put(objectName: String, conversation: String, parameters: ThingRpcSerializable, value: ThingRpcSerializable): Unit

    fun invalidate(objectName: String, conversation: String): Unit
    fun invalidate(objectName: String, conversation: String, parameters: ThingRpcSerializable): Unit
}
