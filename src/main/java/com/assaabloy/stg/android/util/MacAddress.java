/*
 * Validates a MAC address string, keeps it upper-cased for display and converts it to a 48-bit
 * long, which alone decides equality and hashing. As a result, "aa:bb:cc:dd:ee:ff",
 * "AA-BB-CC-DD-EE-FF" and "aabb.ccdd.eeff" are equal, even though toString keeps each one's
 * delimiter style.
 */
package com.assaabloy.stg.android.util;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a MAC address, which is string representation of six octets, where each has two
 * hexadecimal digits.
 */
public class MacAddress implements Serializable {

    private static final long serialVersionUID = 1384721587340302928L;

    private final String stringRepresentation;
    private final long longRepresentation;

    /**
     * Hexadecimal radix.
     */
    private static final int HEXADECIMAL_RADIX = 16;

    /**
     * Matches six colon-separated or six hyphen-separated pairs, or three dot-separated groups of
     * four digits; mixed delimiters and a bare run of twelve digits don't match.
     */
    private static final Pattern FORMAT =
            // @formatter:off
            Pattern.compile("[0-9a-f]{2}(" +
                    "((:[0-9a-f]{2}){5})" +
                    "|((-[0-9a-f]{2}){5})" +
                    "|([0-9a-f]{2}(\\.[0-9a-f]{4}){2})" +
                    ")",
                    Pattern.CASE_INSENSITIVE);
            // @formatter:on

    private static final Pattern DELIMITERS = Pattern.compile("[-:.]");

    public MacAddress(String macAddress) {
        if (!isValid(macAddress)) {
            // Any string the pattern rejects throws IllegalArgumentException here, so every
            // instance holds a parseable value.
            throw new IllegalArgumentException("The specified string is of invalid format.");
        }

        stringRepresentation = macAddress.toUpperCase(Locale.ROOT);
        longRepresentation = parseToLong(macAddress);
    }

    public static boolean isValid(String macAddress) {
        Matcher matcher = FORMAT.matcher(macAddress);
        return matcher.matches();
    }

    private static long parseToLong(String str) {
        // Strip periods, colons and hyphens.
        String macAddressStripped = DELIMITERS.matcher(str).replaceAll("");
        // Twelve hex digits fit in 48 bits, so the parse cannot overflow: "00:00:00:00:01:0A"
        // gives 266.
        return Long.parseLong(macAddressStripped, HEXADECIMAL_RADIX);
    }

    public long toLong() {
        return longRepresentation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MacAddress that = (MacAddress) o;

        // Comparing the long ignores case and delimiter style, which the stored string still
        // carries.
        return longRepresentation == that.longRepresentation;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, the same result as Long.hashCode.
        return (int) (longRepresentation ^ (longRepresentation >>> 32));
    }

    /**
     * @return MAC address as upper-case string with its original delimiters.
     */
    @Override
    public String toString() {
        return stringRepresentation;
    }
}
