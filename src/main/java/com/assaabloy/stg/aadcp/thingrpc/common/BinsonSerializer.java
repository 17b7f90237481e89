/*
 * Converts domain objects to and from Binson bytes by delegating to BinsonFactory. convertTo turns
 * an object into a Binson value and reads it back as the target class without producing bytes.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import org.binson.Binson;

/**
 * Domain data serializer using {@link Binson}
 */
public final class BinsonSerializer implements ThingRpcDomainSerializer {

    private BinsonSerializer() {

    }

    @Override
    public byte[] toBytes(Object domainParams) {
        return BinsonFactory.toBinson(domainParams).toBytes();
    }

    @Override
    public <T> T fromBytes(byte[] bytes, Class<T> clazz) {
        return BinsonFactory.fromBinson2(Binson.fromBytes(bytes), clazz);
    }

    @Override
    public <T> T convertTo(Object domainParams, Class<T> clazz) {
        return BinsonFactory.fromBinson2(BinsonFactory.toBinson(domainParams), clazz);
    }

    public static ThingRpcDomainSerializer init() {
        return instance();
    }

    /**
     * Returns a new object on every call rather than a shared one; instances hold no fields, so
     * they behave alike.
     */
    public static ThingRpcDomainSerializer instance() {
        return new BinsonSerializer();
    }
}
