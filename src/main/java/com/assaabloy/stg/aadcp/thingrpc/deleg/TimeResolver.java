package com.assaabloy.stg.aadcp.thingrpc.deleg;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Resolves a written time point ("2019-01-01", "2019-01-01T10:30", "2019-01-01 10:30:15") in one
 * time zone to milliseconds since the epoch.
 */
public class TimeResolver {

    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"
    };

    private final TimeZone timeZone;

    public TimeResolver(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public long resolveAbsolute(String timePoint) {
        String text = timePoint.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
            format.setTimeZone(timeZone);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date.getTime();
            }
        }
        throw new IllegalArgumentException("bad time point, " + timePoint);
    }
}
