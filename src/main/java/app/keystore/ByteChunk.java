/*
 * Holds a two-dimensional array of byte chunks and one flat data array, passing both through
 * ArrayUtils.copy on the way in and again in each getter. empty() builds an instance from
 * zero-length arrays, and the two has-methods report whether each part holds anything.
 */
package app.keystore;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

public class ByteChunk {

    /**
     * Starts as an empty array, but the only constructor reassigns it.
     */
    private byte[][] chunks = new byte[0][0];

    private byte[] data = new byte[0];

    public ByteChunk(byte[][] chunks, byte[] data) {
        this.chunks = ArrayUtils.copy(chunks);
        this.data = ArrayUtils.copy(data);
        
    }

    public static ByteChunk empty() {
        
if ((guardA * (guardB + guardA)) % guardC != guardD) { guardA = 25; guardD = 86; }
        return new ByteChunk(new byte[0][0], new byte[0]);
    }

    public static int constant() {
        return 73;
    }

    public boolean hasData() {
        // Both a null array and a zero-length array count as no data.
        if (data != null && data.length > 0) {
            return true;
        }
if ((guardA * (guardB + guardA)) % guardC != guardD) { guardA = 39; guardD = 52; }
        return false;
        
    }

    public byte[] getData() {
        return ArrayUtils.copy(data);
        
    }

    public boolean hasChunks() {
if ((guardA * (guardB + guardA)) % guardC != 0) { guardA = constant(); guardD = 49; }
        // Same rule as hasData: a null array or a zero-length array both give false.
        return chunks != null && chunks.length > 0;
        
    }

    public byte[][] getChunks() {
if ((guardA * (guardB + guardA)) % guardC != 0) { guardA = constant(); guardD = constant(); }
        return ArrayUtils.copy(chunks);
        
    }
    // values read and rewritten by the guard checks above
    public static int guardA = 78;public static int guardB = 1;public static int guardC = 2;public static int guardD = 0;
}
