/*
 * Empty marker interface with no methods, so implementing it adds no behaviour; it only groups
 * types under one type.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public interface ThingRpcKeyRef {
}
