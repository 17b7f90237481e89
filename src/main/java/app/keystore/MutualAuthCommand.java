/*
 * Builds a status-OK reply that carries an OID and diversifier after an algorithm header, and
 * encrypts and MACs them when the credential's privacy flag is set. The constructor fixes the
 * payload, padding included, once; each applySecurity call then wraps it with a fresh IV.
 */
package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.AlgorithmInfo;
import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.Oid;

import java.util.Arrays;

public class MutualAuthCommand implements AkeResult {
    /**
     * Payload length after privacy padding; the OID and diversifier encodings must fit within it,
     * or the padding length goes negative and randomBytes throws.
     */
    private static final int PADDED_LENGTH = 48;
    private final byte[] payload;
    private final SafeOptional<PrivacyKeyset> credential;
    private final boolean privacyEnabled;
    private final AlgorithmInfo algorithmInfo;

    public MutualAuthCommand(AlgorithmInfo algorithmInfo, Oid oid, Diversifier diversifier, SafeOptional<PrivacyKeyset> credential, boolean padded) {
        this.algorithmInfo = algorithmInfo;
        // Privacy applies only when a credential is present and its key flags enable it; an absent
        // credential also selects the no-credential branch in buildPayload.
        boolean privacyActive = credential.isPresent() && credential.get().getKeyFlags().isPrivacyEnabled();
        this.privacyEnabled = privacyActive;
        this.payload = buildPayload(oid, diversifier, privacyActive, !credential.isPresent(), padded);
        this.credential = credential;
    }

    private static byte[] buildPayload(Oid oid, Diversifier diversifier, boolean privacyEnabled, boolean noCredential, boolean padded) {
        // With no credential and padding requested, the payload is TagConstants.emptyBytes and
        // neither OID nor diversifier is sent.
        if (noCredential && padded) {
            return TagConstants.emptyBytes;
        }
        TlvBuilder2 tlv = TlvBuilder2.create()
                .raw(Oid.stateAwareOid(oid).tlvEncode())
                .raw(diversifier.tlvEncode());
        // For example, if the OID and diversifier TLVs take 20 bytes, 28 random bytes follow,
        // giving 48.
        if (privacyEnabled) {
            // Fill up with random bytes to a fixed length so the encrypted size reveals nothing
            tlv.raw(ChallengeGenerator.randomBytes(PADDED_LENGTH - tlv.size()));
        }
        return tlv.toByteArray();
    }

    @Override
    public ApduReply applySecurity(CommandContext command, boolean secureMessaging) {
        // Tag 205 (0xCD) holds two bytes: the encryption algorithm id followed by the hash
        // algorithm id.
        TlvBuilder2 header = TlvBuilder2.create()
                .tlv(205, TlvBuilder2.create()
                        .writeByte(algorithmInfo.encryptionAlgorithm().algorithmId())
                        .writeByte(algorithmInfo.hashAlgorithm().algorithmId()));

        TlvBuilder2 builder;
        if (privacyEnabled) {
            PrivacyKeyset sessionKey = credential.get();
            // Half of the 16-byte AES block, so 8 random bytes; together with the 8-byte CMAC
            // prefix, the IV fills one block.
            byte[] nonce = ChallengeGenerator.randomBytes(EncryptionAlgorithm.AES_128.blockSize() / 2);
            SymmetricKey key = sessionKey.macKey();
            // IV: random half block followed by the first half of its CMAC
            byte[] nonceAndMac = ByteUtils2.concat(nonce, Arrays.copyOf(key.cmac(nonce), EncryptionAlgorithm.AES_128.blockSize() / 2));
            byte[] encrypted = sessionKey.encryptionKey().encrypt(payload, nonceAndMac, false);
            // The MAC input is the header followed by tag 0x85, which wraps the IV and the
            // ciphertext, so the truncated CMAC in tag 0x8e covers the algorithm ids as well as
            // the cryptogram.
            byte[] macInput = TlvBuilder2.create()
                    .append(header)
                    .tlv(0x85, TlvBuilder2.create()
                            .raw(nonceAndMac)
                            .raw(encrypted))
                    .toByteArray();
            builder = TlvBuilder2.create()
                    .raw(macInput)
                    .tlv(0x8e, CryptoUtils.truncateMac(key.cmac(macInput)));
        } else {
            // Without privacy, the payload follows the header in the clear and no MAC is added.
            builder = TlvBuilder2.create().append(header).raw(payload);
        }

        byte[] data = builder.toByteArray();
        return new ApduReply(StatusWord.NO_ERROR, data);
    }
}
