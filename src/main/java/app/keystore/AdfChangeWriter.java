/*
 * Handles a command whose payload is a single tag-length-value data object, either writing it into
 * the keyset or deleting the tag from it. The nested factory checks the header's class and
 * instruction bytes and builds a writer around the raw payload. process parses the payload's
 * header and checks its length, then refuses restricted tags or tags without PUT access. It then
 * writes or deletes through the session's AKE state and commits that state. A write first sets the
 * ADF changed flag when the command targets any other tag.
 */
package app.keystore;

import com.assaabloy.seos.access.domain.AccessListObject;
import com.assaabloy.seos.access.domain.AdfChangedFlag;
import com.assaabloy.seos.access.domain.DataObjectRaw;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.WritableSeosObject;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Handles the PUT DATA command for writing ADF data objects.
 * It can also perform deletion.
 */
public final class AdfChangeWriter implements AkeProtocol {

    /**
     * Expected command header bytes.
     */
    private final static byte CLA = (byte) 0x3F;
    /**
     * The factory's create rejects any header whose class or instruction byte differs from CLA or
     * INS.
     */
    private final static byte INS = (byte) 0xFF;

    /**
     * These tags count as restricted only when the keyset gives them tag class 2.
     */
    private final static List<Integer> extendedTagIds = Arrays.asList(0xDF60, 0xDF61, 0xDF62, 0xDF63,
            0xDF64, 0xDF65, 0xDF66, 0xDF67);

    /**
     * Tag 6 is restricted whatever the keyset says.
     */
    private final static List<Integer> primaryTagIds = Arrays.asList(6);

    /**
     * Tag 6 always yields true. A tag in extendedTagIds, for example 0xDF65, yields true only when
     * keyset.tagClass returns 2. Any other tag, for example 0xDF70, yields false.
     */
    private static boolean isTagRestricted(final KeysetContext keyset, final int tagId) {
        if (primaryTagIds.contains(tagId)) return true;
        // From 57184 to 57191
        if (extendedTagIds.contains(tagId)) {
            final SeosTag tag = new SeosTag(tagId);
            return keyset.tagClass(tag) == 2;
        }
        return false;
    }

    /**
     * The raw payload of the command.
     */
    private final byte[] payload;

    /**
     * The array is kept as given and only read later by process, so callers should not change it
     * after construction.
     */
    public AdfChangeWriter(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Writes or deletes the data object carried by the payload.
     *
     * @param session the protocol session
     * @return an AKE response
     */
    @Override
    public AkeResult process(AccessSession session) {
        // Read the TLV header
        final SeosCollections.TagHeader tlvHeader = SeosCollections.parseHeader(payload, 0)
                .orThrow(() -> ErrorFactory.wrongData(CharDecoder.decode("",
                        (char) (CharMaskSeed.value() ^ 0xfcf45a06),
                        (char) (CharMaskSeed.value() ^ 0xfcf45a3a),
                        (char) (CharMaskShift.value() ^ 0x58d0506e))));
        // Length MUST be consistent
        if (tlvHeader.length != payload.length) {
            // The header's length field must equal the full payload size: a 12-byte payload whose
            // header declares 10 is rejected here, before any tag check.
            throw ErrorFactory.wrongLength(CharDecoder.decodePair("",
                    (char) (CharMaskSalt.value() ^ 0xe5c6045),
                    (char) (CharMaskPad.value() ^ 0xb86ed7a9)));
        }
        // Parse the tag
        final SeosTag tag = new SeosTag(tlvHeader.tagNumber);
        // Reject restricted tags and tags without PUT access
        if (isTagRestricted(session.keyset(), tag.tag()) ||
                !AccessPolicy.isAccessGranted(session, session.keyset(), tag, AccessListObject.AccessType.PUT)) {
            // This is thrown before any state is touched, so a refused command writes and deletes
            // nothing.
            throw ErrorFactory.securityNotSatisfied(CharDecoder.decode("",
                    (char) (CharMaskPad.value() ^ 0xb86ed79c),
                    (char) (CharMaskSalt.value() ^ 0xe5c609b),
                    (char) (CharMaskPad.value() ^ 0xb86ed7aa)));
        }

        // Non-zero header flags select the write path; zero flags delete the tag.
        final boolean writeAccess = tlvHeader.flags != 0;

        final KeysetContext keyset = session.keyset();
        final AkeStateHolder state = session.akeState();

        if (writeAccess) {
            SeosObject obj;
            // The stream is opened over the whole payload, with the session key, the challenge and
            // the store reader passed to ObjectValidator.
            try (SeosInputStream data = ObjectValidator.openStream(new SeosInputStream(payload),
                    session.keys().sessionKey(), session.challenge(),
                    session.store().reader())
            ) {
                obj = data.readObject();
                if (obj == null) {
                    // Could not read object
                    throw ErrorFactory.wrongData(CharDecoder.decode("",
                            (char) (CharMaskSalt.value() ^ 0xe5c6091),
                            (char) (CharMaskShift.value() ^ 0x58d05097),
                            (char) (CharMaskShift.value() ^ 0x58d0506b)));
                }
                // Bytes left after the first object are a length error, so a command carries
                // exactly one object.
                if (data.available() != 0) {
                    throw ErrorFactory.wrongLength(CharDecoder.decode("",
                            (char) (CharMaskSalt.value() ^ 0xe5c607a),
                            (char) (CharMaskPad.value() ^ 0xb86ed72b),
                            (char) (CharMaskSalt.value() ^ 0xe5c60bf)));
                }

                // Oids that are not enabled are stored as raw data under their state-aware tag
                if (obj instanceof Oid && ((Oid) obj).oidState() != Oid.State.ENABLED) {
                    // A not-enabled Oid is kept as raw data under its state-aware tag rather than
                    // its own tag.
                    obj = new DataObjectRaw(Oid.stateAwareOid((Oid) obj).seosTag(), obj.seosData());
                }
            } catch (IOException | SeosException | IllegalArgumentException e) {
                // Read and parse failures are reported as wrong data, carrying the exception's
                // message.
                throw ErrorFactory.wrongData(e.getMessage());
            }

            final SeosTag adfFlagTag = AdfChangedFlag.ADF_CHANGED_FLAG;

            final WritableSeosObject updateObj;
            if (obj instanceof WritableSeosObject) {
                updateObj = (WritableSeosObject) obj;
            } else {
                // A non-writable object is stored as raw data under the tag from the command
                // header, not under the object's own tag.
                updateObj = new DataObjectRaw(tag, obj.seosData());
            }

            // Capacity is checked before the flag or the data is written, so a full keyset leaves
            // the state unchanged.
            if (!keyset.accepts(SafeOptional.of(updateObj))) {
                throw ErrorFactory.fileFull();
            }

            // Set ADF_CHANGED_FLAG before the update
            // only if the command doesn't update it itself
            if (!tag.equals(adfFlagTag)) {
                // The flag is rewritten only when its stored value is exactly the single byte
                // 0x00. A stored {0x00} becomes {0xFF}, while an absent flag or any other value is
                // left as it is.
                keyset.getDataForTag(adfFlagTag)
                        .filter(readObj -> Arrays.equals(readObj.seosData(), new byte[]{0x00}))
                        .ifPresent(readObj -> {
                            DataObjectRaw d = new DataObjectRaw(adfFlagTag, new byte[]{(byte) 0xFF});
                            state.write(keyset, d);
                        });
            }
            // The data is written after the flag, so any write to another tag finds the flag
            // already set.
            state.write(keyset, updateObj);
        } else {
            // Deletion does not touch the changed flag.
            state.delete(keyset, tag);
        }
        // Persist the updated state
        session.commit(state);
        // The response is built only after the commit; any error thrown earlier skips the commit.
        return new AkeResponse();
    }

    public static class PolicyFactory implements CommandFactory<AdfChangeWriter> {

        @Override
        public AdfChangeWriter create(final ApduHeader header, final byte[] payload) {
            if (header.cla() != CLA || header.ins() != INS) {
                // The error carries the received class and instruction bytes.
                throw ErrorFactory.hexBytesError(header.cla(), header.ins());
            }
            return new AdfChangeWriter(payload);
        }

        @Override
        public boolean acceptsEmpty() {
            return true;
        }

        @Override
        public boolean matchesHeader(final ApduHeader header) {
            // Only a valid header whose last byte is 0xDB matches; class and instruction are
            // checked later, in create.
            return header.isValid() && header.lastByte() == (byte) 0xDB;
        }
    }
}
