/*
 * Static helpers for file-name validation, a null-tolerant array copy, a quiet close, a sleep that
 * keeps the interrupt flag, and UTF-8 encoding. Failures in close are logged at debug and trace
 * levels instead of being thrown.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Util {
    /**
     * Runs of letters and digits joined by single -, _ or . characters; for example log_2.txt
     * matches, while a.., .hidden and a b do not.
     */
    private static final String SAFE_ASCII_REGEXP = "^[a-zA-Z0-9]+([-_.][a-zA-Z0-9]+)*([.][a-zA-Z0-9]+)*$";

    private static final Logger LOGGER = LoggerFactory.getLogger(Util.class);

    private static final Pattern safeAscii = Pattern.compile(SAFE_ASCII_REGEXP);

    private Util() {
    }

    /**
     * Checks length first, rejecting more than 60 characters, then the pattern; a null name throws
     * NullPointerException from length().
     */
    public static void validateFileName(String string) {
        if (string.length() > 60) {
            throw new IllegalArgumentException("Overly long strings not allowed.");
        }
        if (!safeAscii.matcher(string).matches()) {
            throw new IllegalArgumentException("name does not match allowed names.");
        }
    }

    public static byte[] copy(byte[] bytes) {
        return bytes == null
                ? null
                : Arrays.copyOf(bytes, bytes.length);
    }

    public static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ex) {
            LOGGER.debug("Exception while closing 'closable', reason: {}", ex.getMessage());
            LOGGER.trace("Stacktrace: ", ex);
        }
    }

    /**
     * An interrupt ends the sleep early without an exception, and the flag is set again so callers
     * can still see it.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static byte[] toBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
