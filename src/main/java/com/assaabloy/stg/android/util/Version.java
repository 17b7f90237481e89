package com.assaabloy.stg.android.util;

import java.io.Serializable;

/**
 * A version number major.minor.patch, e.g. a firmware version.
 */
public class Version implements Serializable {

    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor) {
        this(major, minor, 0);
    }

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * @param text "1.2" or "1.2.3"
     * @throws IllegalArgumentException if text is null or not of that form
     */
    public static Version parse(String text) {
        if (text == null) {
            throw new IllegalArgumentException("no version");
        }
        String[] parts = text.trim().split("\\.");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("bad version, " + text);
        }
        int[] numbers = new int[3];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i]);
            if (numbers[i] < 0) {
                throw new IllegalArgumentException("bad version, " + text);
            }
        }
        return new Version(numbers[0], numbers[1], numbers[2]);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Version)) {
            return false;
        }
        Version other = (Version) o;
        return major == other.major && minor == other.minor && patch == other.patch;
    }

    @Override
    public int hashCode() {
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
