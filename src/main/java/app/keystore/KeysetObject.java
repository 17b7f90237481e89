/*
 * Represents a keyset object under KEYSET_TAG that holds two required TLV entries, primary and
 * secondary, plus up to two optional entries. On output, seosData concatenates the entries' own
 * TLVs in a fixed order: primary, secondary, primary option, then secondary option. tlvEncode then
 * wraps that body in the keyset tag. KeysetObjectParser reverses this. It reads nested objects
 * from the body, compares each tag with the constructed bit cleared, and raises a wrong-data error
 * for anything out of place.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.AmrObjectPriority;
import com.assaabloy.seos.access.domain.Parsable;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.WritableSeosObject;

import java.io.IOException;

/**
 * {@link WritableSeosObject} holding a keyset made of TLV entries.
 */
public class KeysetObject implements WritableSeosObject {

    /**
     * Tag values in hex: 0x82 for the primary option, 0x80 for the primary entry, 0x81 for the
     * secondary entry and 0x83 for the secondary option.
     */
    public static final int PRIMARY_OPTION_TAG = 130;
    public static final int PRIMARY_ENTRY_TAG = 128;
    public static final int SECONDARY_ENTRY_TAG = 129;
    /**
     * Bit 0x20 marks a constructed tag. For example 0xA0 is 0x80 with this bit set, so the parser
     * treats it as a primary entry.
     */
    public static final int CONSTRUCTED_FLAG = 32;
    public static final int SECONDARY_OPTION_TAG = 131;
    /**
     * 65351 is the two-byte tag 0xFF47.
     */
    public static final SeosTag KEYSET_TAG = new SeosTag(65351);

    public final KeysetEntry primaryEntry;
    public final KeysetEntry secondaryEntry;
    /**
     * The options hold empty SafeOptionals when the keyset carries no such entry.
     */
    public final SafeOptional<KeysetEntry> primaryOption;
    public final SafeOptional<KeysetEntry> secondaryOption;

    public KeysetObject(KeysetEntry primaryEntry, KeysetEntry secondaryEntry, SafeOptional<KeysetEntry> primaryOption, SafeOptional<KeysetEntry> secondaryOption) {
        this.primaryEntry = primaryEntry;
        this.secondaryEntry = secondaryEntry;
        this.primaryOption = primaryOption;
        this.secondaryOption = secondaryOption;
    }

    @Override
    public boolean writeEmpty() {
        return false;
    }

    @Override
    public AmrObjectPriority amrObjectPriority() {
        return AmrObjectPriority.RESERVED_TAGS_PRIORITY;
    }

    @Override
    public byte[] seosData() {
        TlvBuilder2 builder = TlvBuilder2.create();
        builder.raw(primaryEntry.encode());
        builder.raw(secondaryEntry.encode());
        // Options are appended only when present and always after both required entries. That is
        // the order the parser demands, so the output parses back.
        if (primaryOption.isPresent()) {
            builder.raw(primaryOption.get().encode());
        }
        if (secondaryOption.isPresent()) {
            builder.raw(secondaryOption.get().encode());
        }
        return builder.toByteArray();
    }

    @Override
    public SeosTag seosTag() {
        return KEYSET_TAG;
    }

    @Override
    public byte[] tlvEncode() {
        return TlvBuilder2.create().tlv(this.seosTag().tag(), seosData()).toByteArray();
    }

    /**
     * Keeps the parsed SeosObject as it is, so its full tag, including any constructed bit,
     * survives re-encoding.
     */
    public static final class KeysetEntry {

        public final SeosObject seosObject;

        public KeysetEntry(SeosObject seosObject) {
            this.seosObject = seosObject;
        }

        public boolean isConstructed() {
            // Example: tag 0xA1 gives true, while 0x81 gives false.
            return (tag() & CONSTRUCTED_FLAG) != 0;
        }

        public byte[] data() {
            return seosObject.seosData();
        }

        public int tag() {
            return seosObject.seosTag().tag();
        }

        public byte[] encode() {
            // Re-wraps the object's data under its original tag. The tag is not normalised to the
            // base constant.
            return TlvBuilder2.create().tlv(tag(), seosObject.seosData()).toByteArray();
        }
    }

    public static class KeysetObjectParser implements Parsable<KeysetObject> {

        private static KeysetEntry expectTag(int tag, SeosObject seosObject) {
            // Because the base tag is compared, an entry passes in both primitive and constructed
            // form.
            if (baseTag(seosObject.seosTag().tag()) != tag) {
                throw ErrorFactory.wrongData(StringDecoder.decodeAlt("", (char) (MaskSource.nextInt() ^ 0x58d050da), (char) (MaskSource.nextInt() ^ 0x58d0506f)));
            }
            return new KeysetEntry(seosObject);
        }

        // Tag with the constructed bit cleared
        private static int baseTag(int i) {
            return i & ~CONSTRUCTED_FLAG;
        }

        @Override
        public boolean canParse(SeosTag tag, SeosTag otherTag, byte[] bytes) {
            // Only the outer tag decides; otherTag and the bytes are not inspected.
            return tag.equals(KeysetObject.KEYSET_TAG);
        }

        @Override
        public KeysetObject parse(SeosTag tag, SeosTag otherTag, byte[] data) {
            try (SeosInputStream stream = new SeosInputStream(data)) {
                // The first object must be the primary entry and the second the secondary entry,
                // in that order.
                KeysetEntry primaryEntry = expectTag(PRIMARY_ENTRY_TAG, stream.readObject());
                KeysetEntry secondaryEntry = expectTag(SECONDARY_ENTRY_TAG, stream.readObject());

                SafeOptional<KeysetEntry> primaryOption = SafeOptional.empty();
                SafeOptional<KeysetEntry> secondaryOption = SafeOptional.empty();

                SeosObject seosObject;
                // Reads until the stream returns null. If an option tag repeats, the later entry
                // replaces the earlier one.
                while ((seosObject = stream.readObject()) != null) {
                    int entryTag = baseTag(seosObject.seosTag().tag());
                    SafeOptional<KeysetEntry> entry = SafeOptional.of(new KeysetEntry(seosObject));
                    if (entryTag == PRIMARY_OPTION_TAG) {
                        primaryOption = entry;
                    } else if (entryTag == SECONDARY_OPTION_TAG) {
                        secondaryOption = entry;
                    } else {
                        // Any other tag fails here, including a third primary or secondary entry.
                        throw ErrorFactory.wrongData(StringDecoder.decodeAlt("", (char) (MaskSource.nextInt() ^ 0x58d05060), (char) (SaltSource.nextInt() ^ 0xfcf45aa3)));
                    }
                }
                return new KeysetObject(primaryEntry, secondaryEntry, primaryOption, secondaryOption);
            } catch (IOException exception) {
                throw ErrorFactory.wrongData(StringDecoder.decodeAlt("", (char) (SaltSource.nextInt() ^ 0xfcf45a00), (char) (OffsetSource.nextInt() ^ 0xe5c60b9)));
            }
        }
    }
}
