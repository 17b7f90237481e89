/*
 * Produces byte responses for tagged objects stored in a SEOS application. getTaggedData branches
 * on the status of the response's second part: one status makes a counter-based code, one returns
 * empty, and any other is parsed as data. The counter path reads a stored counter and increments
 * it, then MACs the new value with a resolved key and optionally cuts the MAC down to decimal
 * digits. It writes the new counter back through a session state. Holder fields can carry raw
 * bytes or a tag that points to another object in the same application, and readSeosData and
 * resolveKey follow such tags.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.WritableSeosObject;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SeosDataUtil {
  private SeosDataUtil() {
  }

  private static byte[] readSeosData(SeosApplication session, SeosDataContainer.ObjectHolder payload) {
    // A holder marked as an object stores a tag, so its bytes are looked up as another object and
    // that object's data is returned; otherwise the bytes are the value itself.
    return payload.isObject() ? getObjectForBytes(session, payload.bytes()).seosData() : payload.bytes();
  }

  private static SymmetricKey resolveKey(SeosApplication keyset, SeosDataContainer.ObjectHolder payload,
                                         ApplicationSettings settings, KeyFactory2 keyFactory) {
    // As with readSeosData, a tag reference must point to a SymmetricKeyHolder, or the cast throws
    // ClassCastException.
    return payload.isObject() ? ((SymmetricKeyHolder)getObjectForBytes(keyset, payload.bytes())).toSymmetricKey() : keyFromBytes(payload.bytes(), settings, keyFactory);
  }

  public static SymmetricKey keyFromBytes(byte[] inputBytes, ApplicationSettings settings, KeyFactory2 keyFactory) {
    // A key the factory can parse wins; otherwise the settings derive one from the same bytes.
    return keyFactory.parseKey(inputBytes).orElse(settings.deriveKey(inputBytes));
  }

  /**
   * Needs at least 20 input bytes, because byte 19 is always read. A digit count of 0 returns the
   * MAC untouched.
   */
  private static byte[] truncateDigits(final int amountOfDigits, final byte[] inputBytes) {
    if (amountOfDigits == 0) {
      return inputBytes;
    }
    byte lastByte = inputBytes[19];
    // The low nibble picks an offset of 0 to 15, so offset + 3 stays at most 18.
    int offset = lastByte & 0xf;
    // Masking the top byte with 0x7f keeps the 31-bit value non-negative before the modulo.
    int truncated = ((inputBytes[offset] & 0x7f) << 24) | ((inputBytes[offset + 1] & 0xff) << 16) |
                    ((inputBytes[offset + 2] & 0xff) << 8) | (inputBytes[offset + 3] & 0xff);

    final long divisor = Math.round(Math.pow(10.0, amountOfDigits));
    // For example, with 6 digits and a truncated value of 1234567890, this gives 1234567890 %
    // 1000000 = 567890, which fills the result as 5,6,7,8,9,0.
    int truncatedDigits = (int) (truncated % divisor);

    // One byte per decimal digit, most significant first
    byte[] result = new byte[amountOfDigits];
    for (int i = 0; i < amountOfDigits; i++) {
      result[amountOfDigits - i - 1] = (byte) (truncatedDigits % 10 & 0xff);
      truncatedDigits /= 10;
    }

    return result;
  }

  private static byte[] computeMac(SymmetricKey keyBytes, byte[] dataBytes) {
    try {
      Mac mac = Mac.getInstance(StringDecoder.decodeFour("",
              (char)(RandomSource.nextInt()^0xb86ed73f),
              (char)(RandomSource.nextInt()^0xb86ed762),
              (char)(SplitMix64.nextInt()^0x58d0506b)));
      // A key that can supply its own Java key is used directly; any other key wraps its raw
      // bytes.
      Key key = keyBytes instanceof KeyProvider ? ((KeyProvider)keyBytes).toJavaKey() : new SecretKeySpec(keyBytes.getBytes(),
              StringDecoder.decodeTwo("",
                      (char)(RandomSource.nextInt()^0xb86ed774),
                      (char)(XorShift128Plus.nextInt()^0xfcf45aad)));

      mac.init(key);
      return mac.doFinal(dataBytes);
    } catch (NoSuchAlgorithmException | InvalidKeyException e) {
      throw new ApduException(StringDecoder.decodeTwo("",
              (char)(XorShift128Plus.nextInt()^0xfcf45a79),
              (char)(RandomSource.nextInt()^0xb86ed7a9)), StatusWord.UNKNOWN, e);
    }
  }

  /**
   * The state must be closed after the store; the object is written under the given application.
   */
  private static void storeObject(AccessSession session, SeosApplication application, WritableSeosObject mayOpenObject) {
    CommandState state = session.createState();
    state.store(application, mayOpenObject);
    session.closeState(state);
  }

  public static SafeOptional<byte[]> getTaggedData(AccessSession session, SeosApplication keyset, SeosTag tag, SeosDataParser.Response obj) {
    SafeOptional<WritableSeosObject> taggedObject = keyset.getDataForTag(tag);
    if (!taggedObject.isPresent()) {
      return SafeOptional.empty();
    }
    SeosDataContainer readerlessDevice = (SeosDataContainer)taggedObject.get();
    // Part 1 is read below, so fewer than two parts is rejected as wrong data.
    if (obj.parts.size() < 2) {
      throw ErrorFactory.wrongData(StringDecoder.decodeFour("",
              (char)(XorShift128Plus.nextInt()^0xfcf45adc),
              (char)(CharKeyB.nextInt()^0xe5c607a),
              (char)(CharKeyB.nextInt()^0xe5c60bd)));
    }
    int statusWord = obj.parts.get(1).status;
    switch (statusWord) {
      default: {
        return SafeOptional.of(SeosDataParser.processData(readerlessDevice.seosData(),
                CommandParts.from(obj.parts),
                obj.data));
      }
      case 143:
        // The stored counter is incremented before use, so each call MACs a value the caller has
        // not seen before.
        byte[] rawKey = ByteUtils2.incrementLong(readSeosData(keyset, readerlessDevice.secondaryKeys));
        SymmetricKey secretKey = resolveKey(keyset, readerlessDevice.secondaryKey, session.createKeyRef(), session.getKeyContext().getKeyFactory());
        // An absent digit count means 0, so the full MAC is returned.
        SafeOptional<byte[]> value = readerlessDevice.primaryKeys.map(payload -> readSeosData(keyset, payload));

        int digits;

        if (!value.isPresent()) {
          digits = 0;
        } else {
          digits = ByteUtils2.readWholeInt(value.get());
        }
        // Only 0 or 6 to 9 pass; 1 to 5, negatives and anything above 9 throw.
        if (digits != 0 && digits < 6 || digits > 9) {
          throw ErrorFactory.wrongData(StringDecoder.decodeTwo("",
                  (char)(CharKeyB.nextInt()^0xe5c6092),
                  (char)(SplitMix64.nextInt()^0x58d05064)));
        }

        byte[] challengeMac = computeMac(secretKey, rawKey);
        byte[] mayOpenCommand = truncateDigits(digits, challengeMac);
        WritableSeosObject writableSeosObject = new DataObject(new SeosTag(readerlessDevice.secondaryKeys.tagBytes()), rawKey);
        // A counter held inline is saved by rebuilding the container around the new data object. A
        // counter held as a tag reference is saved as the data object alone, under its own tag.
        storeObject(session, keyset, !readerlessDevice.secondaryKeys.isObject() ? new SeosDataContainer(new SeosDataContainer.ObjectHolder(writableSeosObject), readerlessDevice.secondaryKey, readerlessDevice.primaryKeys, readerlessDevice.primaryKey) : writableSeosObject);
        return SafeOptional.of(mayOpenCommand);
      // This status returns empty by falling through to the final return.
      case 129:
        break;
    }
    return SafeOptional.empty();
  }

  public static SafeOptional<byte[]> decryptTaggedData(AccessSession session, SeosApplication application, SeosTag tag, SeosDataParser.Response response) {
    SafeOptional<WritableSeosObject> maybeObject = application.getDataForTag(tag);
    if (!maybeObject.isPresent()) {
      return SafeOptional.empty();
    }
    WritableSeosObject object = maybeObject.get();
    // Only SeosDataHolder objects get the challenge path; all other objects go to the generic
    // parser.
    if (!(object instanceof SeosDataHolder)) {
      return SeosDataParser.parseTagged(application, tag, response);
    }
    // The new challenge is the stored bytes incremented. It is saved with the same key info, so
    // the next call builds on it.
    SeosDataHolder holder = (SeosDataHolder)object; byte[] challenge = ByteUtils2.incrementLong(holder.bytes);
    byte[] signed = computeMac(keyFromBytes(holder.keyInfo, session.createKeyRef(), session.getKeyContext().getKeyFactory()), challenge);
    SeosDataHolder accessControl = new SeosDataHolder(challenge, holder.keyInfo);
    storeObject(session, application, accessControl);
    // Unlike the counter path, the MAC is returned whole, without digit truncation.
    return SafeOptional.of(signed);
  }

  private static SeosTag tagFromBytes(byte[] bytes) {
    return new SeosTag(ByteUtils2.readWholeInt(bytes));
  }

  /**
   * An unknown tag is rejected as wrong data instead of returning empty.
   */
  private static WritableSeosObject getObjectForBytes(SeosApplication application, byte[] bytes) {
    SafeOptional<WritableSeosObject> maybeObject = application.getDataForTag(tagFromBytes(bytes));
    if (!maybeObject.isPresent()) {
      throw ErrorFactory.wrongData(StringDecoder.decodeTwo("",
              (char)(XorShift128Plus.nextInt()^0xfcf45a0e),
              (char)(SplitMix64.nextInt()^0x58d0506c)));
    }
    return maybeObject.get();
  }

  public static final String DECODED_TEXT = StringDecoder.decodeFour("",
          (char)(RandomSource.nextInt()^0xb86ed75d),
          (char)(RandomSource.nextInt()^0xb86ed777),
          (char)(RandomSource.nextInt()^0xb86ed7ad));
}
