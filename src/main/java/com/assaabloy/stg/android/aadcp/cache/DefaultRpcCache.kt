/*
 * Keeps RPC results in memory, keyed by object name, conversation and a parameter value, in a
 * concurrent map that several threads can share. The overloads without parameters pass the stored
 * emptyKey to the full overloads as the parameter part.
 */
package com.assaabloy.stg.android.aadcp.cache

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcEmpty
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable
import java.util.concurrent.ConcurrentHashMap

class DefaultRpcCache : RpcCache {

    /**
     * Data-class equality covers all three fields, so a lookup hits only when the parameters are
     * equal by their own equals and hashCode.
     */
    private data class CacheKey(val objectName: String, val conversation: String,
                        val parameters: ThingRpcSerializable) {}

    /**
     * Entries never expire; one stays until invalidate removes its exact key.
     */
    private val callCache = ConcurrentHashMap<CacheKey, ThingRpcSerializable>()

    private val emptyKey = ThingRpcEmpty.instance()

    override fun get(objectName: String, conversation: String): ThingRpcSerializable? {
        return get(objectName, conversation, emptyKey)
    }

    override fun get(objectName: String, conversation: String, parameters: ThingRpcSerializable): ThingRpcSerializable? {
        return callCache[CacheKey(objectName, conversation, parameters)]
    }

    override fun put(objectName: String, conversation: String, value: ThingRpcSerializable) {
        put(objectName, conversation, emptyKey, value)
    }

    override fun put(objectName: String, conversation: String, parameters: ThingRpcSerializable, value: ThingRpcSerializable) {
        // Putting under an existing key replaces the earlier value.
        callCache.put(CacheKey(objectName, conversation, parameters), value)
    }

    override fun invalidate(objectName: String, conversation: String) {
        invalidate(objectName, conversation, emptyKey)
    }

    override fun invalidate(objectName: String, conversation: String, parameters: ThingRpcSerializable) {
        // Removing a key that is not present leaves the map unchanged.
        callCache.remove(CacheKey(objectName, conversation, parameters))
    }
}
