/*
 * Holds one process-wide domain serializer: init stores it, replacing any earlier one, and
 * serializer returns it, throwing when init has not run or was given null. Both methods are
 * synchronized on the class, so the stored value is seen across threads.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public final class ThingRpcSerializer {
    private static ThingRpcDomainSerializer domainSerializer;

    private ThingRpcSerializer() {
    }

    public static synchronized ThingRpcDomainSerializer init(final ThingRpcDomainSerializer serializer) {
        domainSerializer = serializer;
        return domainSerializer;
    }

    public static synchronized ThingRpcDomainSerializer serializer() {
        if (domainSerializer == null) {
            throw new DomainSerializerNotInitializedException("Domain serializer not initialized");
        }

        return domainSerializer;
    }
}
