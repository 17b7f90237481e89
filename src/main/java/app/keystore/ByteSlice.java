/*
 * A view of the range from offset up to end of a byte array, either sharing the caller's array or
 * holding its own clone. Equality and hashing wrap only that range in a ByteBuffer, so two slices
 * over different arrays or offsets match whenever their covered bytes match. Reads go through
 * byteAt, which works in slice-relative positions and rejects any position outside the range.
 */
package app.keystore;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ByteSlice {

   /**
    * The backing array, shared with the caller unless deepCopy was set, so writes by either side
    * show through the slice.
    */
   public final byte[] bytes;

   public final int offset;

   /**
    * Exclusive end index; callers must keep 0 <= offset <= end <= bytes.length for length(),
    * equals and hashCode to work.
    */
   public final int end;

   public ByteSlice(final byte[] bytes) {
      this(bytes, false);
   }

   public ByteSlice(final byte[] bytes, final int offset, final int end) {
      this(bytes, offset, end, false);
   }

   public ByteSlice(final byte[] bytes, final int offset, final int end, boolean deepCopy) {
      // The whole array is cloned, not only the range, so offset and end stay valid against the
      // copy.
      this.bytes = deepCopy ? bytes.clone() : bytes;
      this.offset = offset;
      this.end = end;
   }

   public ByteSlice(final byte[] bytes, boolean deepCopy) {
      this(bytes, 0, bytes.length, deepCopy);
   }

   @Override
   public boolean equals(final Object other) {
      if (this == other) return true;
      // Exact class match rather than instanceof, so an instance of a subclass never equals a
      // plain ByteSlice.
      if (other == null || ByteSlice.class != other.getClass()) return false;

      final ByteSlice that = (ByteSlice) other;

      // ByteBuffer equality compares only the bytes from position to limit, so the slice from 1 to
      // 3 of {9,4,5} equals the full slice of {4,5}.
      return ByteBuffer.wrap(this.bytes, this.offset, this.length())
            .equals(ByteBuffer.wrap(that.bytes, that.offset, that.length()));
   }

   @Override
   public int hashCode() {
      return ByteBuffer.wrap(this.bytes, this.offset, this.length()).hashCode();
   }

   public int length() {
      return end - offset;
   }

   /**
    * Returns a fresh array of length() bytes, so changing it leaves the backing array untouched.
    */
   public byte[] copyBytes() {
      return Arrays.copyOfRange(bytes, offset, end);
   }

   public byte byteAt(final int pos) {
      final int actualPos = offset + pos;

      // The lower test catches a negative pos; with offset 2 and end 5, pos 3 gives actualPos 5
      // and is rejected.
      if (actualPos < offset || actualPos >= end) {
         throw new IndexOutOfBoundsException(StringDecoder.decodeThree(
               "", (char) (CharKeySource.value() ^ 0xfcf45a45),
                   (char) (CharKeySource.value() ^ 0xfcf45a00),
                   (char) (CharKeyBase.value() ^ 0x58d05068))
                                             + pos
                                             + StringDecoder.decodeTwo(
                  "", (char) (CharKeyBase.value() ^ 0x58d05011),
                      (char) (CharKeySeed.value() ^ 0xe5c60ba))
                                             + this.length()
                                             + StringDecoder.decodeThree(
                  "", (char) (CharKeyTable.value() ^ 0xb86ed702),
                      (char) (CharKeySource.value() ^ 0xfcf45af0),
                      (char) (CharKeySeed.value() ^ 0xe5c60bc))
                                            );
      }

      return bytes[actualPos];
   }

}
