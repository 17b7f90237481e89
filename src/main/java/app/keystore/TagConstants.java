/*
 * Holds byte and int constants, a tag built from 0xDF60, one shared empty byte array, and a method
 * that builds bytes from a decoded hex string.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.HexUtils;

public final class TagConstants {
    private TagConstants() {
    }

    public static final byte BYTE_04 = 0x04;
    public static final int INT_02 = 2;
    public static final byte BYTE_00 = (byte) 0x00;
    public static final byte BYTE_05 = 0x05;
    public static final byte BYTE_FF = (byte) 0xFF;
    public static final int INT_4D = 0x4D;
    public static final byte BYTE_07 = 0x07;
    public static final byte BYTE_06 = (byte) 0x06;

    public static final SeosTag seosTag = new SeosTag(0xDF60);
    /**
     * Single shared empty array, used by ApduResponse as the empty response body.
     */
    public static final byte[] emptyBytes = new byte[] { };

    public static byte[] defaultBytes() {
        // Each call decodes the string again with two char keys taken from RandomSource.nextInt
        // XORed with fixed constants, then parses the text as hex.
        String s = StringDecoder.decode("ucRa`O^]L[^I\\WFUTCRR@OO=LK:IJ", (char)(RandomSource.nextInt() ^ 0xB86ED7C9), (char)(RandomSource.nextInt() ^ 0xB86ED7AE));
        return HexUtils.toBytes(s);
    }
}
