/*
 * Handles the opening step of an authenticated key exchange. The factory checks the APDU header
 * and turns an optional 0x4D TLV into a mutual flag, an encryption flag and a payload. The control
 * entry is tag 0x80 and the key entry is tag 0x81. process answers with a 0x4D template holding a
 * two-byte 0x80 value and sets the session state from the two flags.
 */
package app.keystore;

import java.util.List;

public final class AkeInit implements AkeStep {
    private final boolean mutual;
    private final boolean encrypted;
    private final byte[] payload;

    public AkeInit(boolean mutual, boolean encrypted, byte[] payload) {
        this.mutual = mutual;
        this.encrypted = encrypted;
        this.payload = payload;
    }

    @Override
    public AkeResult process(CommandContext context) {

        byte[] retData;

        // Both flags are needed. Mutual without encryption, or encryption without mutual, takes
        // the plain branch.
        if (mutual && encrypted) {
            retData = TlvBuilder.create()
                    .add(0x4D, TlvBuilder.create()
                            .addValue(0x80, new byte[]{ 0, 2 }))
                    .build();

            // The state is set before commit, so the committed session already holds MUTUAL_STATE.
            // The plain branch does not commit.
            context.setState(SessionState3.MUTUAL_STATE);
            context.commit();

        } else {
            retData = TlvBuilder.create()
                    .add(0x4D, TlvBuilder.create()
                            .addValue(0x80, new byte[]{ 0, 0 }))
                    .build();

            context.setState(SessionState3.PLAIN_STATE);
        }

        return new AkeResponse(retData);
    }

    public static class AkeInitFactory implements CommandFactory<AkeInit> {
        public static final byte CLASS_MASK = (byte) 0x40;

        public static final byte OK_BYTE = (byte) 0x70;

        public static final int TAG_CONTROL = 0x80;
        public static final byte FLAG_OFF = (byte) 0x00;

        public static final int KEY_TAG_B = 0x81;

        private final boolean contactless;

        public AkeInitFactory(boolean contactless) {
            this.contactless = contactless;
        }

        @Override
        public AkeInit create(ApduHeader header, byte[] data) {

            // CLA must be exactly 0x40 and P1 zero, otherwise both bytes are reported in the
            // error.
            if (header.cla() != CLASS_MASK || header.p1() != FLAG_OFF) {
                throw ErrorFactory.hexBytesError(header.cla(), header.p1());
            }

            // Mutual mode comes only from the header, not from the data field.
            boolean mutual = header.isMutual();
            boolean encrypted = false;
            byte[] payload = new byte[0];

            // With an empty data field, encryption stays off and the payload stays a zero-length
            // array.
            if (data.length != 0) {
                List<SeosCollections.ParsedTagEntry> tlvList = SeosCollections.parseTags(data, 0, data.length, 0x4D)
                        .orThrow(() -> ErrorFactory.wrongData(StringCipher.decode("",
                                (char) (StringKeyPrimary.seed() ^ 0xfcf45a37),
                                (char) (StringKeySecondary.seed() ^ 0x58d05089),
                                (char) (StringKeySecondary.seed() ^ 0x58d0506c))));

                // Allows at most two entries, each tagged 0x80 or 0x81. Two entries with the same
                // tag still pass this check.
                if (tlvList.size() > 2 || ListUtil.anyMatch(tlvList,e -> e.tag != TAG_CONTROL && e.tag != KEY_TAG_B)) {
                    throw ErrorFactory.wrongData(StringCipher.decode("",
                            (char) (StringKeyTertiary.seed() ^ 0xe5c603c),
                            (char) (StringKeyPrimary.seed() ^ 0xfcf45aa2)));
                }

                for(SeosCollections.ParsedTagEntry  e : tlvList) {
                    if (e.tag == TAG_CONTROL) {
                        // The control value must be exactly one byte, and only 0 or 1 is accepted
                        // below.
                        if (e.length != 1) {
                            throw ErrorFactory.wrongData(StringCipher.decode("",
                                    (char) (StringKeySecondary.seed() ^ 0x58d050d1),
                                    (char) (StringKeyPrimary.seed() ^ 0xfcf45aaa)));
                        }

                        byte controls = data[e.valueIndex];

                        if (controls != FLAG_OFF && controls != (byte) 1) {
                            throw ErrorFactory.wrongData(StringCipher.decode("",
                                    (char) (StringKeySecondary.seed() ^ 0x58d050b2),
                                    (char) (StringKeyTertiary.seed() ^ 0xe5c60b9)));
                        }

                        // The last control byte decides whether encryption is requested
                        encrypted =  controls == (byte) 1;
                    } else {
                        // The 0x81 value is copied out of data. If it appears twice, the later
                        // copy replaces the earlier one.
                        payload = e.extract(data);
                    }
                }

            }

            return new AkeInit(mutual, encrypted, payload);
        }

        @Override
        public boolean checksHeader() {
            return true;
        }

        @Override
        public boolean matches(ApduHeader header) {
            // The channel chooses between the secure and the plain header match, and P2 must also
            // equal 0x70.
            return (contactless ? header.matchesSecure(checksHeader())
                    : header.matchesPlain(checksHeader())) && header.p2() == OK_BYTE;
        }
    }
}
