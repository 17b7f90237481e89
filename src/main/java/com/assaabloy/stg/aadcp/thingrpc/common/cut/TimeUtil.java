package com.assaabloy.stg.aadcp.thingrpc.common.cut;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * @param millis time since the epoch in milliseconds
     * @return e.g. "2019-01-01T00:00Z"
     */
    public static String toUtcTimeStringMinutes(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
