package com.assaabloy.stg.aadcp.thingrpc.common;

/**
 * {@code ThingRpcDomainSerializer} is used to (de)serialize data objects.
 */
public interface ThingRpcDomainSerializer {
    /**
     * Serialize data object to bytes
     * @param dObj data object (not null)
     * @return bytes (not null)
     */
    byte[] toBytes(Object dObj);

    /**
     * Creates a data object of given type. The given byte array must not be
     * null or empty.
     *
     * @param bytes must not be null
     * @param type the type of data object to create, must not be null
     * @return a data object of given type, never null
     */
    <T>T fromBytes(byte[] bytes, Class<T> type);

    /**
     * Simple conversion from one data object type to another.
     *
     * @param obj the source object to create target from
     * @param type target object type
     * @return a new object of target type
     */
    <T>T convertTo(Object obj, Class<T> type);
}
