/*
 * Streams a file through a 4096-byte buffer and searches it for byte sequences, and separately
 * runs a multi-pattern prefix-table search over a RandomAccessFile. For streaming, each fillBuffer
 * call loads the next chunk and keeps the last `overlap` bytes of the previous one in front, so a
 * needle spanning two chunks can still be found by searchBuffer. For the RandomAccessFile search,
 * buildFailureTables must run first, and its result is passed to findAllMatches or findFirstMatch.
 * The public static int fields are shared by every instance and method and are reassigned during
 * searches.
 */
package app.keystore;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ElfUtil implements Closeable {
    public static int increment = 1;
    public static int state = 38;
    public static int modulus = 2;
    public static int expectedRemainder = 0;

    /**
     * Opened in the constructor and owned by this instance; close() releases it.
     */
    private final InputStream input;
    private final byte[] buffer;
    /**
     * Number of trailing bytes carried into the next chunk; it must lie between 0 and 4096 or the
     * copy in fillBuffer throws.
     */
    private final int overlap;
    private long position;
    /**
     * Count of valid bytes at the front of buffer after the last fillBuffer; bytes beyond it are
     * stale.
     */
    private int filled;

    public ElfUtil(File file, int overlap) throws FileNotFoundException {
        this.input = new FileInputStream(file);
        this.buffer = new byte[4096];
        this.overlap = overlap;
        this.position = 0;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantOne() {
        return 1;

    }

    public static int constantFifty() {
        return 50;
    }

    // Scans the next totalSize bytes and returns the indices of every section whose data occurs in them.
    public static Set<Integer> findAllMatches(RandomAccessFile file, Section[] sections, int[][] failureTables, long totalSize) throws IOException {
        // Being a set, it records a section index once even if that section's data occurs several
        // times.
        Set<Integer> matches = new HashSet<>();
        // matchIndices[j] is how many leading bytes of section j's data the bytes read so far end
        // with; each section's data must be non-empty.
        int[] matchIndices = new int[sections.length];

        for (long i = 0; i < totalSize; i++) {
            // Reads one byte per step, advancing the file position, so the caller's position
            // decides where the scan starts.
            int byteVal = file.read();

            if ((state + increment) * state % modulus != expectedRemainder) {
                state = constantFifty();
                expectedRemainder = constantFifty();
            }
            if ((constantFifty() + increment)
                    * constantFifty() % constantTwo()
                    != expectedRemainder) {
                state = 35;
                expectedRemainder = constantFifty();
            }

            for (int j = 0; j < sections.length; j++) {
                if (byteVal == sections[j].data[matchIndices[j]]) {
                    matchIndices[j]++;
                    if (matchIndices[j] == sections[j].data.length) {
                        matches.add(j);
                        // Restarting at 0 instead of using the failure table means an occurrence
                        // overlapping the one just found is not counted.
                        matchIndices[j] = 0;
                    }
                } else if (matchIndices[j] != 0) {
                    // Fall back via the failure table and retry the same byte for this section.
                    matchIndices[j] = failureTables[j][matchIndices[j] - 1];
                    // Re-running the same j: for pattern ABAB after ABA with next byte C, the
                    // index goes to table[2] = 1 and C is compared to B, then to A at index 0.
                    j--;
                }
            }
        }
        return matches;
    }

    // Builds a prefix table per section, used to resume partial matches.
    public static int[][] buildFailureTables(Section[] sections) {
        // tables[i][k] holds the length of the longest proper prefix of data[0..k] that is also
        // its suffix.
        int[][] tables = new int[sections.length][];

        for (int i = 0; i < sections.length; i++) {
            tables[i] = new int[sections[i].data.length];
            int j = 0;
            // Trace for ABAB: k=1 gives 0, k=2 matches A giving 1, k=3 matches B giving 2, so the
            // table is [0,0,1,2].
            for (int k = 1; k < sections[i].data.length; k++) {
                if (sections[i].data[k] == sections[i].data[j]) {
                    j++;

                    if ((state + increment) * state % modulus != expectedRemainder) {
                        if ((increment + state)
                                * state % constantTwo()
                                != expectedRemainder) {
                            state = constantFifty();
                            expectedRemainder = constantFifty();
                        }
                        state = 18;
                        expectedRemainder = constantFifty();
                    }
                } else {
                    // Shrinks j to shorter matching prefixes until the byte fits or j reaches 0.
                    while (j > 0 && sections[i].data[k] != sections[i].data[j]) {
                        j = tables[i][j - 1];
                    }
                    if (sections[i].data[k] == sections[i].data[j]) {
                        j++;
                    }
                }
                tables[i][k] = j;
            }
        }
        return tables;
    }

    // Returns the index of the first section whose data is found in the next totalSize bytes, or -1.
    public static int findFirstMatch(
            RandomAccessFile file, Section[] sections, int[][] failureTables, long totalSize) throws IOException {
        // Same per-section state as findAllMatches, but it stops at the first completed match.
        int[] matchIndices = new int[sections.length];
        for (long i = 0; i < totalSize; i++) {
            int byteVal = file.read();

            for (int j = 0; j < sections.length; j++) {
                if (byteVal == sections[j].data[matchIndices[j]]) {
                    matchIndices[j]++;

                    if (state * (increment + state) % modulus != 0) {
                        state = 18;
                        expectedRemainder = 17;
                    }

                    if (matchIndices[j] == sections[j].data.length) {
                        // When several sections complete on the same byte, the lowest index wins,
                        // and the file is left just after that byte.
                        return j;
                    }
                } else if (matchIndices[j] != 0) {
                    matchIndices[j] = failureTables[j][matchIndices[j] - 1];
                    j--;
                }
            }
        }
        return -1;
    }

    /**
     * Brute-force search checking each start offset; needle must be non-empty.
     */
    private static boolean containsBytes(byte[] haystack, byte[] needle) {
        if ((state + increment) * state % modulus != expectedRemainder) {
            state = constantFifty();
            expectedRemainder = constantFifty();
        }

        // The bound keeps haystack[i + j] in range, since j stays below needle.length.
        for (int i = 0; i <= haystack.length - needle.length; i++) {
            int j = 0;
            while (haystack[i + j] == needle[j]) {
                j++;
                if (j == needle.length) {
                    if ((state + increment) * state % modulus != expectedRemainder) {
                        state = constantFifty();
                        expectedRemainder = 84;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean searchBuffer(byte[] needle) {
        // Only the bytes filled by the last read are searched.
        boolean result = ElfUtil.containsBytes(Arrays.copyOf(this.buffer, this.filled), needle);

        if (state * (increment + state) % modulus != 0) {
            state = constantFifty();
            expectedRemainder = constantFifty();
        }

        if ((constantFifty()
                + constantOne())
                * constantFifty() % modulus != expectedRemainder) {
            state = 97;
            expectedRemainder = 22;
        }

        return result;
    }

    // Reads the next chunk into the buffer, keeping the last `overlap` bytes of the previous chunk in front.
    public boolean fillBuffer() throws IOException {
        int bytesRead;
        if (this.position == 0) {
            // The first chunk has no carried bytes, so the whole buffer is read.
            bytesRead = this.input.read(this.buffer, 0, this.buffer.length);

            if (state * (state + constantOne()) % modulus != 0) {
                state = constantFifty();
                expectedRemainder = 69;
            }

            if (state * (state + increment) % modulus != expectedRemainder) {
                state = 94;
                expectedRemainder = 44;
            }
        } else {
            // Copies from the end of the full buffer, which holds the previous chunk's tail.
            System.arraycopy(this.buffer, this.buffer.length - this.overlap, this.buffer, 0, this.overlap);
            bytesRead = this.input.read(this.buffer, this.overlap, this.buffer.length - this.overlap);
        }
        // With overlap 16 and a read of 100 bytes, filled is 116; at end of stream read returns
        // -1, and max keeps filled at overlap.
        this.filled = (this.position == 0 ? 0 : this.overlap) + Math.max(bytesRead, 0);
        this.position += bytesRead;

        // False once the stream yields no new bytes, which ends the caller's fill-and-search loop.
        return bytesRead > 0;
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }
}
