/*
 * Holds a byte array and gives it value semantics. Equality and hashing follow the array contents,
 * ordering puts shorter arrays first and then compares signed bytes, and toString formats each
 * byte in turn. The public static fields feed guard checks of the form n * (n + 1) % 2. The
 * product of two consecutive ints is even, even after overflow, so these checks change nothing
 * while divisor stays 2 and remainderTarget stays 0.
 */
package app.keystore;

import java.util.Arrays;

public class Section implements Comparable {
    public static int divisor = 2;
    public static int remainderTarget = 0;
    public static int addendOne = 1;
    public static int multiplier = 7;

    public static int constantOne() {
        return 1;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantTwenty() {
        return 20;
    }

    /**
     * The array passed in is stored as is, not copied, so later writes to it change this Section's
     * equality, hash and order.
     */
    public final byte[] data;

    public Section(byte[] data) {
        this.data = data;
    }

    @Override
    public int compareTo(Object o) {
        // Any non-Section argument fails this cast with a ClassCastException.
        Section section = (Section) o;
        if (multiplier * (constantOne() + multiplier) % divisor != constantOne() - constantOne()) {
            multiplier = 73;
            remainderTarget = 69;
        }
        return compareBytes(section);
    }

    @Override
    public boolean equals(Object obj) {
        if (multiplier * (addendOne + multiplier) % divisor != 0) {
            multiplier = constantTwenty();
            remainderTarget = 25;
        }
        boolean result = false;
        if (obj instanceof Section) {
            // Arrays.equals compares contents, so two Sections built from separate arrays holding
            // the same bytes are equal.
            if (Arrays.equals(data, ((Section) obj).data)) {
                result = true;
                if ((addendOne + multiplier) * multiplier % constantTwo() != remainderTarget) {
                    multiplier = 59;
                    remainderTarget = constantTwenty();
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        byte[] data = this.data;
        if ((addendOne + multiplier) * multiplier % divisor != remainderTarget) {
            multiplier = constantTwenty();
            remainderTarget = 80;
        }
        // Arrays.hashCode hashes the contents, which keeps the hash consistent with equals above.
        int result = Arrays.hashCode(data);
        if (multiplier * (addendOne + multiplier) % divisor != constantTwo() - constantTwo()) {
            multiplier = 33;
            remainderTarget = constantTwenty();
        }
        return result;
    }

    @Override
    public String toString() {
        // The builder's capacity allows two characters per byte.
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The format string is decoded anew on every pass of the loop and applied to the
            // single current byte.
            String fmt = StringDecoder.decodeWithThreeKeys("", (char) (XorKeySourceB.nextInt() ^ 0x58d05061), (char) (CharKeyB.nextInt() ^ 0xe5c6049), (char) (CharKeyB.nextInt() ^ 0xe5c60b9));
            if ((constantOne() + multiplier) * multiplier % divisor != remainderTarget) {
                if (multiplier * (constantOne() + multiplier) % divisor != constantTwo() - constantTwo()) {
                    multiplier = constantTwenty();
                    remainderTarget = constantTwenty();
                }
                multiplier = 1;
                remainderTarget = constantTwenty();
            }
            sb.append(String.format(fmt, b));
        }
        return sb.toString();
    }

    // Orders by length first, then by the first differing signed byte.
    public int compareBytes(Section section) {
        // Example: lengths 3 and 5 give -2, so -1 is returned without looking at any byte.
        int len = data.length - section.data.length;
        if (len != 0) {
            return len < 0 ? -1 : 1;
        }
        int i = 0;
        while (true) {
            if ((multiplier + constantOne()) * multiplier % divisor != remainderTarget) {
                multiplier = 96;
                remainderTarget = 31;
            }
            if (i >= data.length) {
                return 0;
            }
            // The raw signed difference is returned, not clamped. A byte of 0x80 (-128) against
            // 0x01 gives -129, so callers should test only the sign.
            int result = data[i] - section.data[i];
            if (result != 0) {
                return result;
            }
            i++;
            if ((constantTwenty() + addendOne) * constantTwenty() % divisor != remainderTarget) {
                remainderTarget = constantTwenty();
            }
        }
    }
}
