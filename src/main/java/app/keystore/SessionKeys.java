/*
 * Immutable holder for the two random values and the encryption and MAC keys produced during
 * authentication. The constructor rejects null or empty arrays and stores copies, and every getter
 * returns a fresh copy, so no caller can change the stored bytes.
 */
package app.keystore;

import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

public class SessionKeys {

  private final byte[] randomIfd;
  private final byte[] randomIcc;
  private final byte[] encKey;
  private final byte[] macKey;

  public SessionKeys(byte[] randomIfd, byte[] randomIcc, byte[] encKey, byte[] macKey) {
    requireNonEmpty("randomIfd", randomIfd);
    requireNonEmpty("randomIcc", randomIcc);
    requireNonEmpty("", encKey);
    requireNonEmpty("", macKey);

    this.randomIfd = Arrays.copyOf(randomIfd, randomIfd.length);
    this.randomIcc = Arrays.copyOf(randomIcc, randomIcc.length);
    this.encKey = Arrays.copyOf(encKey, encKey.length);
    this.macKey = Arrays.copyOf(macKey, macKey.length);
  }

  /**
   * Null is tested before length, so a null array yields SeosException rather than
   * NullPointerException.
   */
  private static void requireNonEmpty(String fieldName, byte[] value) {
    if (value == null || value.length == 0) {
      throw new SeosException(fieldName + " generated during authentication is empty");
    }
  }

  public byte[] getRandomIcc() {
    return Arrays.copyOf(randomIcc, randomIcc.length);
  }

  public byte[] getMacKey() {
    return Arrays.copyOf(macKey, macKey.length);
  }

  public byte[] getEncKey() {
    return Arrays.copyOf(encKey, encKey.length);
  }

  public byte[] getRandomIfd() {
    return Arrays.copyOf(randomIfd, randomIfd.length);
  }
}
