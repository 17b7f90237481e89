/*
 * Provisions an ephemeral elliptic-curve key pair for a key slot and builds a signed, DER-encoded
 * keyset that describes its public key. The nested parser turns the command header and its TLV
 * body into a provisioner that holds the key number, the own and peer tags and an optional data
 * tag. process() then checks the slot and its PUT access and generates the key pair. It stages the
 * private key, and the optional signed keyset, in a new command state, queues an outgoing command
 * carrying the encoded public key, and returns that same encoding as the response.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccKeyPair;
import com.assaabloy.seos.access.crypto.EccPublicKey;
import com.assaabloy.seos.access.domain.AccessListObject;
import com.assaabloy.seos.access.domain.AkeKeysetObject;
import com.assaabloy.seos.access.domain.DataObjectRaw;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Holds only values fixed at parse time, so each process() call generates a fresh key pair.
 */
public class AkeKeysetProvisioner implements AkeProtocol {

    private final KeyNumber keyNumber;
    private final SeosTag ownTag;
    private final SeosTag peerTag;
    /**
     * When present, names the data object that receives the signed keyset; when empty, no keyset
     * is built or signed.
     */
    private final SafeOptional<SeosTag> dataTag;

    public AkeKeysetProvisioner(KeyNumber keyNumber, SeosTag ownTag, SeosTag peerTag, SafeOptional<SeosTag> dataTag) {
        this.keyNumber = keyNumber;
        this.ownTag = ownTag;
        this.peerTag = peerTag;
        this.dataTag = dataTag;
    }

    /**
     * A single zero byte, encoded below as the DER INTEGER 0.
     */
    private static final byte[] DEFAULT_FLAGS = new byte[] { 0x0 };
    /**
     * Object identifier bytes placed first in the auth block, ahead of the session identifier.
     */
    private static final byte[] AKE_KEYSET_PREFIX = HexUtils.toBytes(StringDecoder.decodeWithThreeKeys("",
            (char) (DecoderKeyE5C6.value() ^ 0xe5c60ab),
            (char) (DecoderKey58D0.value() ^ 0x58d050db),
            (char) (DecoderKeyFCF4.value() ^ 0xfcf45aae)));

    /**
     * Nests SET(0x31) > SEQUENCE(0x30) > {OID, PrintableString(0x13)}, with the caller's bytes as
     * the string value.
     */
    private byte[] encodeAuthBlock(byte[] sessionId6) {
        return TlvBuilder.create()
                .addTlv(0x31, TlvBuilder.create()
                        .addTlv(0x30, TlvBuilder.create()
                                .addValue(0x06, AKE_KEYSET_PREFIX)
                                .addValue(0x13, sessionId6)
                        )
                )
                .build();
    }

    // the unsigned body is followed by the signature algorithm and the signature bit string
    private byte[] buildSignedKeyset(EccKeyPair deviceKeys, byte[] issuerNonce16, byte[] deviceNonce16) {
        // Signature input: a SEQUENCE of the zero INTEGER, the wrapped auth block, an algorithm
        // SEQUENCE of two OIDs plus the public-key BIT STRING, and the device nonce under context
        // tag 0xa0.
        byte[] unsigned = TlvBuilder.create()
                .addTlv(0x30, TlvBuilder.create()
                        .addValue(2, DEFAULT_FLAGS)
                        .addValue(0x30, encodeAuthBlock(issuerNonce16))
                        .addTlv(0x30, TlvBuilder.create()
                                .addTlv(0x30, TlvBuilder.create()
                                        .addValue(0x06, HexUtils.toBytes(StringDecoder.decodeWithTwoKeys("",
                                                (char) (DecoderKeyFCF4.value() ^ 0xfcf45a33),
                                                (char) (DecoderKeyE5C6.value() ^ 0xe5c60b0))))
                                        .addValue(0x06, HexUtils.toBytes(StringDecoder.decodeWithTwoKeys("",
                                                (char) (DecoderKey58D0.value() ^ 0x58d05001),
                                                (char) (DecoderKey58D0.value() ^ 0x58d05064))))
                                )
                                .addValue(0x03, encodePublicKey(deviceKeys.getPublicKey()))
                        )
                        .addValue(0xa0, deviceNonce16)
                )
                .build();
        // Reuses the exact unsigned bytes as both the first child and the signed input, so any
        // change to the body between signing and embedding would invalidate the signature; the
        // leading 0x00 in the BIT STRING is its unused-bits count.
        return TlvBuilder.create()
                .addTlv(0x30, TlvBuilder.create()
                        .addRaw(unsigned)
                        .addTlv(0x30, TlvBuilder.create()
                                .addValue(0x06, HexUtils.toBytes(StringDecoder.decodeWithThreeKeys("",
                                        (char) (DecoderKey58D0.value() ^ 0x58d050d5),
                                        (char) (DecoderKeyB86E.value() ^ 0xb86ed760),
                                        (char) (DecoderKeyB86E.value() ^ 0xb86ed7af))))
                        )
                        .addTlv(0x03, TlvBuilder.create()
                                .addByte((byte)0x0)
                                .addRaw(deviceKeys.sign(unsigned).encodeAsn1())
                        )
                )
                .build();
    }

    /**
     * Wraps the raw point in a 0x7F49 public-key template with an OID and the point under tag
     * 0x86; the result is both sent onward and returned to the caller.
     */
    public static byte[] encodeEphemeralKey(byte[] publicPoint) {
        return TlvBuilder.create()
                .addTlv(0x7F49, TlvBuilder.create()
                        .addValue(0x06, HexUtils.toBytes(StringDecoder.decodeWithTwoKeys("",
                                (char) (DecoderKey58D0.value() ^ 0x58d050fe),
                                (char) (DecoderKeyFCF4.value() ^ 0xfcf45aac))))
                        .addValue(0x86, publicPoint)
                )
                .build();
    }

    /**
     * Prefixes the uncompressed point with 0x00, the DER BIT STRING unused-bits byte, so a 65-byte
     * point becomes 66 bytes.
     */
    private byte[] encodePublicKey(EccPublicKey publicKey) {
        return ByteUtils2.concat(
                new byte[1],
                publicKey.uncompressedPoint()
        );
    }

    /**
     * Concatenates the source's OID data as hex, a fixed separator and the key number's tag as
     * hex, giving the reference passed to the outgoing command.
     */
    public static String keysetReference(KeyRefSource keyRefSource, KeyNumber keyNumber) {
        return keyRefSource.oid().dataAsHex() + StringDecoder.decodeWithTwoKeys("",
                (char) (DecoderKeyE5C6.value() ^ 0xe5c6031),
                (char) (DecoderKeyB86E.value() ^ 0xb86ed7a4)) + keyNumber.seosTag().toHexString();
    }

    @Override
    public CommandResult process(CommandContext ctx) {
        KeyRefSource keyRefSource = ctx.keyRefSource();
        // Fails with conditions-not-satisfied when the slot holds no keyset; its key flags are
        // copied into the new keyset.
        AkeKeysetObject keyData = keyRefSource.akeKey(keyNumber).orThrow(() -> ErrorFactory.conditionsNotSatisfied(StringDecoder.decodeWithThreeKeys("",
                (char) (DecoderKeyE5C6.value() ^ 0xe5c60d1),
                (char) (DecoderKeyE5C6.value() ^ 0xe5c60bf),
                (char) (DecoderKeyB86E.value() ^ 0xb86ed7aa))));

        // The PUT right is checked against the key number's tag, not against the own, peer or data
        // tags.
        if (!AccessPolicy.isAllowed(ctx, keyRefSource, keyNumber.seosTag(), AccessListObject.AccessType.PUT))
            throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeWithTwoKeys("",
                    (char) (DecoderKeyB86E.value() ^ 0xb86ed7d8),
                    (char) (DecoderKeyB86E.value() ^ 0xb86ed7af)));

        // The session identifier is encoded as US-ASCII, so non-ASCII characters do not survive as
        // their original values; the bytes feed the auth block.
        byte[] sessionId6 = ctx.sessionId().getBytes(StandardCharsets.US_ASCII);

        // generate a private/public key pair
        EccKeyPair deviceKeys = ctx.keyPairGenerator().generateKeyPair();

        // Every store and send goes into this state, and the state only reaches the context at the
        // end, so an exception in any step leaves the context's state unset.
        CommandState state = ctx.newState();

        // store the ephemeral private key
        AkeKeysetObject akeKeyset = new AkeKeysetObject(
                keyNumber, keyData.getKeyFlags(), deviceKeys.getPrivateKey(), ownTag, peerTag
        );
        // Only the private half is stored; the public half leaves through pkData.
        state.store(keyRefSource, akeKeyset);

        // store the signed keyset under the optional data tag
        if (dataTag.isPresent()) {
            SeosTag keysetTag = dataTag.get();
            // Signs with the new key over the session bytes and the context challenge, which fills
            // the device-nonce field.
            byte[] signedKeyset = buildSignedKeyset(deviceKeys, sessionId6, ctx.challenge());
            DataObjectRaw data = new DataObjectRaw(keysetTag, signedKeyset);
            state.store(keyRefSource, data);
        }

        // send the encoded ephemeral public key and return it
        byte[] pkData = encodeEphemeralKey(deviceKeys.getPublicKey().uncompressedPoint());
        String keysetOid = keysetReference(keyRefSource, keyNumber);
        // The command is built from the keyset reference and the same public-key encoding that is
        // returned below.
        state.send(ctx.commandFactory().buildCommand(keysetOid, pkData));

        ctx.setState(state);

        // The response body is pkData, byte for byte the same as the queued command's payload.
        return new ApduResponse(pkData);
    }

    /**
     * Accepts only headers whose INS is 0x47 and P1 is zero, and rejects bodies whose layout
     * differs from the one checked in parse().
     */
    public static class AkeKeysetParser implements CommandFactory<AkeKeysetProvisioner> {

        public static final byte KEYSET_TAG_VALUE = 0x47;
        public static final String KEYSET_LABEL_VALUE = StringDecoder.decodeWithTwoKeys("",
                (char) (DecoderKeyB86E.value() ^ 0xb86ed7e8),
                (char) (DecoderKeyB86E.value() ^ 0xb86ed7ab));

        /**
         * Reads the item's whole value as an integer, so a value's length decides how many bytes
         * form the tag number.
         */
        private SeosTag readTag(byte[] data, TlvReader.TlvItem tag) {
            return new SeosTag(ByteUtils2.readInt(data, tag.valueOffset, tag.valueLength));
        }

        @Override
        public AkeKeysetProvisioner parse(ApduHeader header, byte[] data) {
            KeyNumber keyNumber;
            try {
                // An unknown key reference becomes a conditions-not-satisfied error whose message
                // includes the raw reference.
                keyNumber = KeyNumber.fromKeyRef(header.keyRef());
            } catch (EnumConstantNotPresentException ecnpe) {
                throw ErrorFactory.conditionsNotSatisfied(
                        new StringBuilder().append(StringDecoder.decodeWithTwoKeys("",
                                (char) (DecoderKeyFCF4.value() ^ 0xfcf45a60),
                                (char) (DecoderKeyB86E.value() ^ 0xb86ed7a5)))
                                .append(header.keyRef())
                                .append(StringDecoder.decodeWithTwoKeys("",
                                        (char) (DecoderKeyB86E.value() ^ 0xb86ed750),
                                        (char) (DecoderKeyB86E.value() ^ 0xb86ed7a8))).toString());
            }

            // Reads the body from offset 0 to its end as a TLV list, passing 0x4D to the reader; a
            // failed read becomes a wrong-data error.
            List<TlvReader.TlvItem> tlvs = TlvReader.readList(data, 0, data.length, 0x4D)
                    .orThrow(() -> ErrorFactory.wrongData(StringDecoder.decodeWithTwoKeys("",
                            (char) (DecoderKeyFCF4.value() ^ 0xfcf45a98),
                            (char) (DecoderKey58D0.value() ^ 0x58d0506f))));
            // Two items give no data tag and three give one; one item, four items or an empty list
            // are rejected.
            if (tlvs.size() < 2 || tlvs.size() > 3) {
                throw ErrorFactory.wrongData(StringDecoder.decodeWithTwoKeys("",
                        (char) (DecoderKeyFCF4.value() ^ 0xfcf45ae0),
                        (char) (DecoderKeyB86E.value() ^ 0xb86ed7aa)));
            }

            TlvReader.TlvItem tag1 = tlvs.get(0);
            TlvReader.TlvItem tag2 = tlvs.get(1);
            // Order matters: 0x90 must come first and gives the own tag, 0x91 second gives the
            // peer tag; the tag number of a third item is never checked.
            if (!((tag1.tagNumber == 0x90) && (tag2.tagNumber == 0x91))) {
                throw ErrorFactory.wrongData(StringDecoder.decodeWithTwoKeys("",
                        (char) (DecoderKey58D0.value() ^ 0x58d050bc),
                        (char) (DecoderKey58D0.value() ^ 0x58d05064)));
            }
            SeosTag ownTag = readTag(data, tag1);
            SeosTag peerTag = readTag(data, tag2);

            SafeOptional<SeosTag> dataTag = (tlvs.size() == 3)
                    ? SafeOptional.of(readTag(data, tlvs.get(2)))
                    : SafeOptional.empty();

            return new AkeKeysetProvisioner(keyNumber, ownTag, peerTag, dataTag);
        }

        public static final byte ZERO_FLAG = 0x0;

        @Override
        public boolean isRequired() {
            return true;
        }

        @Override
        public boolean acceptsTlv(ApduHeader header) {
            // All three conditions must hold; header.matches receives the required flag, which is
            // always true here.
            return header.matches(isRequired()) &&
                    (header.ins() == KEYSET_TAG_VALUE) &&
                    (header.p1() == ZERO_FLAG);
        }
    }
}
