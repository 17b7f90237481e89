/*
 * Static helpers for MACs and fixed-width integers: cut a MAC to eight bytes, compare two MACs
 * with MessageDigest.isEqual (throwing SeosException with both hex forms on mismatch), and write a
 * BigInteger as exactly 32 unsigned bytes.
 */
package app.keystore;

import com.assaabloy.seos.access.internal.util.HexUtils;
import com.assaabloy.seos.access.util.SeosException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

public final class CryptoUtils {
  private static final int FIELD_LENGTH = 32;

  public static final int MAC_LENGTH = 8;

  private CryptoUtils() {}

  public static byte[] truncateMac(byte[] mac) {
    // Arrays.copyOf keeps the first eight bytes and pads a shorter MAC with zeros, so the result
    // is always eight bytes long.
    return mac != null ? Arrays.copyOf(mac, MAC_LENGTH) : null;
  }

  public static void verifyMac(byte[] macCalculated, byte[] macExpected) {
    if (!MessageDigest.isEqual(macCalculated, macExpected)) {
      throw new SeosException(
          "Invalid MAC, expected: " + HexUtils.toHex(macExpected)
              + ", calculated: " + HexUtils.toHex(macCalculated));
    }
  }

  public static byte[] toUnsigned32Bytes(BigInteger value) {
    return BigIntegers.asUnsignedByteArray(FIELD_LENGTH, value);
  }

}
