/*
 * Static factories for ApduException, each pairing a message with a StatusWord so callers pick an
 * error by meaning rather than by status code. Most factories take the caller's message. A few use
 * a fixed message assembled from decoded text pieces, and two use the status that StatusWord.parse
 * gives for an empty byte array. The three byte-based factories all go through hexByteStatus,
 * which writes whichever bytes are present as hex into the message. Every one of those three
 * reports INCORRECT_P1P2.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.internal.util.HexUtils;

public final class ErrorFactory {

   /**
    * The private constructor means the class is used only through its static factories.
    */
   private ErrorFactory() {
   }

   /**
    * The primitive byte is boxed to Byte, so hexByteStatus sees the second byte as absent (null).
    */
   public static ApduException byteOnlyError(final byte firstByte) {
      return hexByteStatus(firstByte, null);
   }

   public static ApduException conditionsNotSatisfied(final String message) {
      return new ApduException(message, StatusWord.CONDITIONS_NOT_SATISFIED);
   }

   public static ApduException commandNotAllowed(final String message) {
      return new ApduException(message, StatusWord.COMMAND_NOT_ALLOWED);
   }

   /**
    * Fixed message built from decoded pieces, with status FILE_FULL.
    */
   public static ApduException fileFull() {
      return new ApduException(StringDecoder.decodeThree(
            "", (char) (CharKeyBase.value() ^ 0x58d0502c),
                (char) (CharKeyTable.value() ^ 0xb86ed724),
                (char) (CharKeySeed.value() ^ 0xe5c60bc)), StatusWord.FILE_FULL);
   }

   /**
    * Goes through wrongData, so the status is WRONG_DATA and only the message is fixed.
    */
   public static ApduException wrongDataDefault() {
      return wrongData(StringDecoder.decodeTwo(
            "", (char) (CharKeySource.value() ^ 0xfcf45a85),
                (char) (CharKeyTable.value() ^ 0xb86ed7a4)));
   }

   public static ApduException wrongData(final String message) {
      return new ApduException(message, StatusWord.WRONG_DATA);
   }

   public static ApduException wrongLength(final String message) {
      return new ApduException(message, StatusWord.WRONG_LENGTH);
   }

   public static ApduException securityNotSatisfied(final String message) {
      return new ApduException(message, StatusWord.SECURITY_STATUS_NOT_SATISFIED);
   }

   public static ApduException fileNotFound(final String message) {
      return new ApduException(message, StatusWord.FILE_NOT_FOUND);
   }

   /**
    * Keeps the underlying exception as the cause, so its stack trace travels with the APDU error.
    */
   public static ApduException wrongDataWithCause(final String message, final Throwable cause) {
      return new ApduException(message, StatusWord.WRONG_DATA, cause);
   }

   public static ApduException unknownStatus(final String message) {
      return new ApduException(message, StatusWord.UNKNOWN);
   }

   /**
    * The status is whatever StatusWord.parse returns for an empty array, paired with a fixed
    * decoded message.
    */
   public static ApduException defaultStatusError() {
      return new ApduException(StringDecoder.decodeTwo(
            "", (char) (CharKeyTable.value() ^ 0xb86ed7a9),
                (char) (CharKeyTable.value() ^ 0xb86ed7a4)), StatusWord.parse(new byte[0]));
   }

   /**
    * Same parsed-empty status as defaultStatusError, but with the caller's message.
    */
   public static ApduException unparsedStatusError(final String message) {
      return new ApduException(message, StatusWord.parse(new byte[0]));
   }

   /**
    * Reports only the second byte; the first is passed as null.
    */
   public static ApduException secondByteError(final byte secondByte) {
      return hexByteStatus(null, secondByte);
   }

   public static ApduException hexBytesError(final byte firstByte, final byte secondByte) {
      return hexByteStatus(firstByte, secondByte);
   }

   public static ApduException secureMessagingIncorrect(final String message) {
      return new ApduException(message, StatusWord.SECURE_MESSAGING_INCORRECT);
   }

   public static ApduException secureMessagingObjectMissing(final String message) {
      return new ApduException(message, StatusWord.SECURE_MESSAGING_OBJECT_MISSING);
   }

   /**
    * Nullable Byte parameters pick one of four branches by which bytes are present. Each branch
    * joins decoded label text with HexUtils.toHex of the given bytes. For example,
    * hexBytesError(0x01, 0x02) takes the first branch and includes both bytes in hex.
    */
   private static ApduException hexByteStatus(final Byte firstByte, final Byte secondByte) {
      final String bytes;

      if (firstByte != null && secondByte != null) {
         bytes = StringDecoder.decodeThree(
               "", (char) (CharKeySource.value() ^ 0xfcf45aed),
                   (char) (CharKeyTable.value() ^ 0xb86ed7fa),
                   (char) (CharKeySeed.value() ^ 0xe5c60bf)) + HexUtils.toHex(firstByte.byteValue()) + StringDecoder.decodeThree(
               "", (char) (CharKeySeed.value() ^ 0xe5c6033),
                   (char) (CharKeySource.value() ^ 0xfcf45afa),
                   (char) (CharKeySeed.value() ^ 0xe5c60bb)) + HexUtils.toHex(secondByte.byteValue());
      } else if (firstByte != null) {
         bytes = StringDecoder.decodeTwo(
               "", (char) (CharKeySeed.value() ^ 0xe5c605a),
                   (char) (CharKeyBase.value() ^ 0x58d0506a)) + HexUtils.toHex(firstByte.byteValue());
      } else if (secondByte != null) {
         bytes = StringDecoder.decodeThree(
               "", (char) (CharKeySeed.value() ^ 0xe5c60bd),
                   (char) (CharKeyBase.value() ^ 0x58d0501b),
                   (char) (CharKeySource.value() ^ 0xfcf45aaa)) + HexUtils.toHex(secondByte.byteValue());
      } else {
         bytes = StringDecoder.decodeThree(
               "", (char) (CharKeyBase.value() ^ 0x58d050b8),
                   (char) (CharKeySeed.value() ^ 0xe5c60c7),
                   (char) (CharKeySource.value() ^ 0xfcf45aa9));
      }

      // Every branch's text gets the same decoded prefix, and the status is INCORRECT_P1P2
      // whichever bytes were given.
      return new ApduException(StringDecoder.decodeTwo(
            "", (char) (CharKeyBase.value() ^ 0x58d05074),
                (char) (CharKeyBase.value() ^ 0x58d05065)) + bytes,
            StatusWord.INCORRECT_P1P2);
   }

}
