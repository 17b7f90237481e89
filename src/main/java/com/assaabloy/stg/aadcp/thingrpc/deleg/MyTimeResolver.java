package com.assaabloy.stg.aadcp.thingrpc.deleg;

import java.util.TimeZone;

/**
 * Resolves time strings through a TimeResolver bound to one time zone. The no-arg form uses UTC.
 */
public class MyTimeResolver {

    private final TimeResolver resolver;

    public MyTimeResolver() {
        this(TimeZone.getTimeZone("UTC"));
    }

    public MyTimeResolver(TimeZone timeZone) {
        resolver = new TimeResolver(timeZone);
    }

    /**
     * @param timePoint       time string to resolve
     * @return time in minutes
     */
    public int resolve(String timePoint) {

        // use our own timeResolver instance to resolve the absolute time
        long abs = resolver.resolveAbsolute(timePoint);
        long minutes = abs / 60_000L;

        // Results outside the int range are rejected here, rather than silently wrapped by the
        // cast below.
        if (minutes > Integer.MAX_VALUE || minutes < Integer.MIN_VALUE) {
            // unrealistic value of this particular time string
            // .. throw
            throw new RuntimeException("Illegal time string \"" + timePoint +
                    "\" resulting in bad minutes: " + minutes);
        }

        return (int) minutes;
    }

}
