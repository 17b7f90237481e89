/*
 * Holds four byte arrays and hands out defensive copies, so callers cannot alter the held arrays
 * through a getter.
 */
package app.keystore;

import java.util.Arrays;

public final class EccKeyParts {
    private final byte[] keyPart0;
    private final byte[] keyPart1;
    private final byte[] keyPart2;
    private final byte[] keyPart3;

    /**
     * Keeps the caller's array references, so later changes to those arrays show through the
     * getters. A null part makes its getter throw NullPointerException.
     */
    public EccKeyParts(byte[] keyPart0, byte[] keyPart1, byte[] keyPart2, byte[] keyPart3) {
        this.keyPart0 = keyPart0;
        this.keyPart1 = keyPart1;
        this.keyPart2 = keyPart2;
        this.keyPart3 = keyPart3;
    }

    public byte[] getKeyPart0() {
        // Each call returns a new array of equal length.
        return Arrays.copyOf(keyPart0, keyPart0.length);
    }

    public byte[] getKeyPart2() {
        return Arrays.copyOf(keyPart2, keyPart2.length);
    }

    public byte[] getKeyPart1() {
        return Arrays.copyOf(keyPart1, keyPart1.length);
    }

    public byte[] getKeyPart3() {
        return Arrays.copyOf(keyPart3, keyPart3.length);
    }
}
