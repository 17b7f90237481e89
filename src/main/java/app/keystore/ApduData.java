/*
 * Describes a stored key entry: a type byte used as bit flags, cipher parameters, key bytes,
 * length and nonce. The default methods read single bits of the type byte through BitFlags and
 * BitOperation, and derive new entries or views from it.
 */
package app.keystore;

import com.assaabloy.seos.access.internal.util.BitOperation;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.util.Arrays;

public interface ApduData {

    byte getType();

    byte getAlgorithm();

    byte getPadding();

    byte getChecksum();

    byte[] getKey();

    int getLength();

    byte[] getNonce();

    boolean isEnabled();

    default boolean isTopBitSet() {
        return BitFlags.flagMatches(getType(), (byte) Byte.MIN_VALUE, true);
    }

    default boolean isBit0Set() {
        return BitFlags.flagMatches(getType(), (byte) 0, true);
    }

    /**
     * Copies algorithm, padding, checksum, nonce and enabled flag, sets type bits 2 and 3 to
     * encrypt and bit 4 to moreData, replaces the key with TagConstants.emptyBytes, and keeps the
     * length only when decrypting.
     */
    default ApduData buildCipherSettings(boolean encrypt, boolean moreData) {
        return new CipherSettings(
                BitOperation.normalize(BitOperation.setBit(
                        BitOperation.setBit(
                                BitOperation.setBit(getType(), 2, encrypt),
                                3, encrypt
                        ), 4, moreData
                )),
                getAlgorithm(),
                getPadding(),
                getChecksum(),
                TagConstants.emptyBytes,
                encrypt ? 0 : getLength(),
                getNonce(),
                isEnabled()
        );
    }

    default boolean isBit4Set() {
        return BitOperation.isBitSet(getType(), 4);
    }

    /**
     * Takes the nonce's first four bytes; a shorter nonce is padded with zero bytes to four.
     */
    default byte[] getNonceHead() {
        return Arrays.copyOfRange(getNonce(), 0, 4);
    }

    default boolean isTopBitUnset() {
        return matchesTopBit(false);
    }

    /**
     * Clears only bit 4, leaving every other type bit as it was.
     */
    default byte getTypeWithoutBit4() {
        return BitOperation.normalize(BitOperation.setBit(getType(), 4, false));
    }

    /**
     * True only when both bits that buildCipherSettings sets for encryption are set.
     */
    default boolean hasBits2And3() {
        return BitOperation.isBitSet(getType(), 2) &&
                BitOperation.isBitSet(getType(), 3);
    }

    default String getNonceHex() {
        return HexUtils.toHex(getNonce());
    }

    default boolean matchesTopByte(boolean value) {
        return BitFlags.flagMatchesByte(getType(), (byte) Byte.MIN_VALUE, value);
    }

    default boolean matchesBit0(boolean value) {
        return BitFlags.flagMatches(getType(), (byte) 0, value);
    }

    default boolean isBit0Clear() {
        return matchesBit0(false);
    }

    default boolean matchesTopBit(boolean value) {
        return BitFlags.flagMatches(getType(), (byte) Byte.MIN_VALUE, value);
    }

    default boolean isTopBitClear() {
        return matchesTopBit(false);
    }
}
