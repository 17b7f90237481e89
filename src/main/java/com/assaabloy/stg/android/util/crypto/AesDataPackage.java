/*
 * Packs an IV and its ciphertext into one byte array and splits it back. toBytes writes the IV
 * length, then the IV, then the ciphertext, and fromBytes cuts a buffer at the length held in its
 * first four bytes. Malformed input gives a package with an empty IV instead of an exception.
 */
package com.assaabloy.stg.android.util.crypto;

import com.assaabloy.stg.android.util.ByteUtil;

import java.util.Arrays;

/** Wrapper around the encrypted data and the initialization vector (IV) used to decrypt it. */
class AesDataPackage {

    final byte[] iv;
    final byte[] encryptedData;

    AesDataPackage(byte[] iv, byte[] encryptedData) {
        this.iv = iv;
        this.encryptedData = encryptedData;
    }

    byte[] toBytes() {
        return ByteUtil.join(ByteUtil.intToBytesBigEndian(iv.length), iv, encryptedData);
    }

    static AesDataPackage fromBytes(byte[] encryptedDataPackage) {
        if (encryptedDataPackage.length >= Integer.SIZE / Byte.SIZE) {
            int ivStartIndex = Integer.BYTES;
            // Example: a 12-byte IV and 20 bytes of ciphertext make a 36-byte buffer, so
            // ivEndIndex is 16, the IV is bytes 4 to 15 and the ciphertext is bytes 16 to 35.
            int ivEndIndex = ivStartIndex +
                    ByteUtil.bytesToIntBigEndian(encryptedDataPackage[0], encryptedDataPackage[1],
                            encryptedDataPackage[2], encryptedDataPackage[3]);
            // Rejects a negative length, a sum that overflowed, and a length past the end of the
            // buffer.
            if (ivEndIndex >= ivStartIndex && encryptedDataPackage.length >= ivEndIndex) {
                byte[] iv = Arrays.copyOfRange(encryptedDataPackage, ivStartIndex, ivEndIndex);
                byte[] encryptedData =
                        Arrays.copyOfRange(encryptedDataPackage, ivEndIndex, encryptedDataPackage.length);
                return new AesDataPackage(iv, encryptedData);
            }
        }
        return new AesDataPackage(new byte[0], new byte[0]);
    }
}
