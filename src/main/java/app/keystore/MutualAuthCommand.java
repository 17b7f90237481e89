package app.keystore;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.domain.AlgorithmInfo;
import com.assaabloy.seos.access.domain.Diversifier;
import com.assaabloy.seos.access.domain.Oid;

import java.util.Arrays;

public class MutualAuthCommand implements ApduHandler {
    private static final int PADDED_LENGTH = 48;
    private final byte[] payload;
    private final SafeOptional<SessionKey> credential;
    private final boolean privacyEnabled;
    private final AlgorithmInfo algorithmInfo;

    public MutualAuthCommand(AlgorithmInfo algorithmInfo, Oid oid, Diversifier diversifier, SafeOptional<SessionKey> credential, boolean padded) {
        this.algorithmInfo = algorithmInfo;
        boolean privacyActive = credential.isPresent() && credential.get().getKeyFlags().isPrivacyEnabled();
        this.privacyEnabled = privacyActive;
        this.payload = buildPayload(oid, diversifier, privacyActive, !credential.isPresent(), padded);
        this.credential = credential;
    }

    private static byte[] buildPayload(Oid oid, Diversifier diversifier, boolean privacyEnabled, boolean noCredential, boolean padded) {
        if (noCredential && padded) {
            return TagConstants.emptyBytes;
        }
        TlvBuilder tlv = TlvBuilder.create()
                .add(Oid.stateAwareOid(oid).tlvEncode())
                .add(diversifier.tlvEncode());
        if (privacyEnabled) {
            // Fill up with random bytes to a fixed length so the encrypted size reveals nothing
            tlv.add(ChallengeGenerator.randomBytes(PADDED_LENGTH - tlv.length()));
        }
        return tlv.build();
    }

    @Override
    public ApduReply buildCommand(ApduCommand3 command, boolean secureMessaging) {
        TlvBuilder header = TlvBuilder.create()
                .addNested(205, TlvBuilder.create()
                        .addValue(algorithmInfo.encryptionAlgorithm().algorithmId())
                        .addValue(algorithmInfo.hashAlgorithm().algorithmId()));

        TlvBuilder builder;
        if (privacyEnabled) {
            SessionKey sessionKey = credential.get();
            byte[] nonce = ChallengeGenerator.randomBytes(EncryptionAlgorithm.AES_128.blockSize() / 2);
            SymmetricKey key = sessionKey.symmetricKey();
            // IV: random half block followed by the first half of its CMAC
            byte[] nonceAndMac = ByteUtils2.concat(nonce, Arrays.copyOf(key.cmac(nonce), EncryptionAlgorithm.AES_128.blockSize() / 2));
            byte[] encrypted = sessionKey.cipher().encrypt(payload, nonceAndMac, false);
            byte[] macInput = TlvBuilder.create()
                    .addBuilder(header)
                    .addNested(0x85, TlvBuilder.create()
                            .add(nonceAndMac)
                            .add(encrypted))
                    .build();
            builder = TlvBuilder.create()
                    .add(macInput)
                    .addBytes(0x8e, CryptoUtils.truncateMac(key.cmac(macInput)));
        } else {
            builder = TlvBuilder.create().addBuilder(header).add(payload);
        }

        byte[] data = builder.build();
        return new ApduReply(StatusWord.NO_ERROR, data);
    }
}
