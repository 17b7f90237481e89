package com.assaabloy.stg.aadcp.thingrpc.common;

/**
 * Tagging interface for serializable objects in the ThingRPC protocol.
 */
public interface ThingRpcSerializable {
}
