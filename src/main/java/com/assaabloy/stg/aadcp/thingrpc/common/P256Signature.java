/*
 * Holds an ECDSA signature over a 32-byte curve as the pair r, s and converts between two wire
 * forms. The raw form is 64 bytes: r then s, each left-padded big-endian. The DER form is a
 * SEQUENCE of two INTEGERs. Both factory methods parse into BigIntegers and pass through the
 * package-private constructor, which rejects zero or oversize values and then builds both
 * encodings once. Getters hand out clones of the cached arrays, so an instance does not change
 * after construction.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

import java.math.BigInteger;

public class P256Signature {
    private static final byte DER_SIG_PREFIX = 0x30;
    private static final byte INTEGER_PREFIX = 0x02;
    private static final String EXPECTED_INT_TAG = "Expected tag 0x02, got: ";
    private static final String EXPECTED_SEQ_TAG = "Expected tag 0x30, got: ";
    public static final int COORDINATES = 2;
    public static final int COORDINATE_SIZE_BYTES = 32;
    public static final int SIGNATURE_SIZE_BYTES = COORDINATES * COORDINATE_SIZE_BYTES;
    /**
     * 33 bytes is a full 32-byte value plus the leading zero sign byte that BigInteger.toByteArray
     * adds when the top bit of the value is set.
     */
    static final int MAX_ALLOWED_INT_SIZE = COORDINATE_SIZE_BYTES + 1;
    /**
     * One tag byte and one length byte; DER lengths in this class are always written as a single
     * byte.
     */
    private static final int TAG_AND_LENGTH_SIZE = 2;

    private final BigInteger r;
    private final BigInteger s;

    /**
     * Both caches are filled by the constructor, after r and s are assigned, because setDerBytes
     * and setRawBytes read those fields.
     */
    private byte[] derBytes;
    private byte[] rawBytes;

    P256Signature(BigInteger r, BigInteger s) {
        if(!possibleToFitTo32Bytes(r))
            throw new IllegalArgumentException("R too big, not possible to fit to 32 bytes");
        if(!possibleToFitTo32Bytes(s))
            throw new IllegalArgumentException("S too big, not possible to fit to 32 bytes");
        if(r.equals(BigInteger.ZERO))
            throw new IllegalArgumentException("R cannot be zero in ECDSA signature");
        if(s.equals(BigInteger.ZERO))
            throw new IllegalArgumentException("S cannot be zero in ECDSA signature");
        this.r = r;
        this.s = s;
        // Both encodings are computed here from the validated r and s, so the getters only clone.
        setDerBytes();
        setRawBytes();
    }

    public static P256Signature fromRawBytes(byte[] raw) {
        if(raw.length != SIGNATURE_SIZE_BYTES)
            throw new IllegalArgumentException("Expected " + SIGNATURE_SIZE_BYTES + " bytes, got: " + raw.length);
        // Bytes 0 to 31 hold r and bytes 32 to 63 hold s, each as an unsigned big-endian value.
        byte[] rRaw = new byte[COORDINATE_SIZE_BYTES];
        byte[] sRaw = new byte[COORDINATE_SIZE_BYTES];
        System.arraycopy(raw, 0, rRaw, 0, COORDINATE_SIZE_BYTES);
        System.arraycopy(raw, COORDINATE_SIZE_BYTES, sRaw, 0, COORDINATE_SIZE_BYTES);

        // BigInteger(byte[]) reads two's complement, so an unsigned value with its top bit set
        // would turn negative without the sign byte this step adds.
        byte[] rSigned = makeSignedIntegerWithNoRedundantZeroes(rRaw);
        byte[] sSigned = makeSignedIntegerWithNoRedundantZeroes(sRaw);

        BigInteger r = new BigInteger(rSigned);
        BigInteger s = new BigInteger(sSigned);
        return new P256Signature(r, s);
    }

    /**
     * Strips leading zeros from an unsigned big-endian value, then keeps or adds one zero byte if
     * the first remaining byte has its top bit set. For 00 00 80 01 the scan stops at index 2, the
     * high bit moves start back to 1, and the result is 00 80 01. For 80 01, start becomes -1 and
     * a zero is prepended.
     */
    private static byte[] makeSignedIntegerWithNoRedundantZeroes(byte[] bytes) {
        int start = 0;
        while(start < bytes.length && bytes[start] == 0x00)
            start++;
        // An all-zero coordinate is rejected here, before it ever reaches the constructor.
        if(start == bytes.length)
            throw new IllegalArgumentException("r or s cannot be zero in ECDSA signature");
        if((bytes[start] & 0x80) != 0)
            start--;
        byte[] result = new byte[bytes.length - start];
        // start is -1 only when the first byte already has its top bit set; the result is then one
        // byte longer and result[0] stays zero.
        if(start == -1)
            System.arraycopy(bytes, 0, result, 1, bytes.length);
        else
            System.arraycopy(bytes, start, result, 0, bytes.length - start);
        return result;
    }

    /**
     * Expects 0x30, a one-byte total length, then two INTEGER elements. Each element is 0x02, a
     * one-byte length and two's complement content.
     */
    public static P256Signature fromDerBytes(byte[] der) {
        if(der[0] != DER_SIG_PREFIX)
            throw new IllegalArgumentException(EXPECTED_SEQ_TAG + der[0]);
        // The length byte counts everything after the first two bytes.
        if(der[1] + TAG_AND_LENGTH_SIZE != der.length)
            throw new IllegalArgumentException("Bad sequence length");

        int start = 2;

        if(der[start] != INTEGER_PREFIX)
            throw new IllegalArgumentException(EXPECTED_INT_TAG + der[start]);
        start++;
        byte rLength = der[start];
        start++;
        byte[] rBytes = new byte[rLength];
        System.arraycopy(der, start, rBytes, 0, rLength);
        start += rLength;
        BigInteger r = new BigInteger(rBytes);
        // abs() equals the value only for zero or positive numbers; zero passes here and is
        // rejected later by the constructor.
        if(!r.abs().equals(r))
            throw new IllegalArgumentException("r was not positive");

        if(der[start] != INTEGER_PREFIX)
            throw new IllegalArgumentException(EXPECTED_INT_TAG + der[start]);
        start++;
        byte sLength = der[start];
        start++;
        byte[] sBytes = new byte[sLength];
        System.arraycopy(der, start, sBytes, 0, sLength);
        start += sLength;
        BigInteger s = new BigInteger(sBytes);
        if(!s.abs().equals(s))
            throw new IllegalArgumentException("s was not positive");

        // start must land exactly on the end of the array, so any trailing bytes are rejected.
        if(start != der.length)
            throw new IllegalArgumentException("Sequence contains data after second integer");
        return new P256Signature(r, s);
    }

    private void setRawBytes() {
        byte[] rBytes = fitTo32(r);
        byte[] sBytes = fitTo32(s);
        rawBytes = new byte[COORDINATES * COORDINATE_SIZE_BYTES];
        System.arraycopy(rBytes, 0, rawBytes, 0, rBytes.length);
        System.arraycopy(sBytes, 0, rawBytes, rBytes.length, sBytes.length);
    }

    /**
     * A 33-byte form carries a leading sign byte, which is dropped. Shorter forms are
     * right-aligned and zero-padded on the left, so 0x05 becomes 31 zero bytes followed by 05.
     */
    private byte[] fitTo32(BigInteger value) {
        byte[] bytes = new byte[32];
        if (value.toByteArray().length == MAX_ALLOWED_INT_SIZE)
            System.arraycopy(value.toByteArray(), 1, bytes, 0, 32);
        else
            System.arraycopy(value.toByteArray(), 0, bytes, 32 - value.toByteArray().length, value.toByteArray().length);
        return bytes;
    }

    /**
     * Accepts up to 32 bytes of two's complement, or 33 bytes when the first one is the zero sign
     * byte.
     */
    private boolean possibleToFitTo32Bytes(BigInteger value) {
        return value.toByteArray().length < MAX_ALLOWED_INT_SIZE ||
                (value.toByteArray().length == MAX_ALLOWED_INT_SIZE
                        && value.toByteArray()[0] == 0);
    }

    /**
     * toByteArray already gives the minimal two's complement form that DER integers use. For an r
     * of 32 bytes and an s of 33 bytes, length is 34 + 35 = 69 and the array is 71 bytes.
     */
    private void setDerBytes() {
        byte[] rBytes = r.toByteArray();
        byte[] sBytes = s.toByteArray();

        int length = 0;
        length += TAG_AND_LENGTH_SIZE + rBytes.length;
        length += TAG_AND_LENGTH_SIZE + sBytes.length;
        derBytes = new byte[length + TAG_AND_LENGTH_SIZE];

        int i = 0;
        derBytes[i] = DER_SIG_PREFIX; i++;

        derBytes[i] = (byte)length; i++;

        derBytes[i] = INTEGER_PREFIX; i++;
        derBytes[i] = (byte) rBytes.length; i++;
        System.arraycopy(rBytes, 0, derBytes, i, rBytes.length);
        i += rBytes.length;

        derBytes[i] = INTEGER_PREFIX; i++;
        derBytes[i] = (byte) sBytes.length; i++;
        System.arraycopy(sBytes, 0, derBytes, i, sBytes.length);
    }

    public BigInteger getR() {
        return r;
    }

    public BigInteger getS() {
        return s;
    }

    /**
     * Returns a clone so callers cannot change the cached encoding.
     */
    public byte[] getDerBytes() {
        return derBytes.clone();
    }

    public byte[] getRawBytes() {
        return rawBytes.clone();
    }
}
