/*
 * Holds the raw bytes of a privacy encryption key and MAC key plus a key check value, and builds
 * SymmetricKey objects from them on demand through SymmetricKeyCreator with the stored agreement
 * and keyInfo. seosData serializes the flags and raw fields back to back, while derive makes a new
 * keyset whose two keys are passed through a KeyStoreSource. The nested Parser turns a keyset TLV
 * into an instance: with a key pair it checks the MAC and unprotects the key data, otherwise it
 * splits the plain key data in half.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.KeysetFlags;
import com.assaabloy.seos.access.domain.Parsable;
import com.assaabloy.seos.access.domain.PrivacyKeysetFlags;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.SymmetricKeysetObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keyset object holding a privacy encryption key, a privacy MAC key and a key check value.
 */
public final class PrivacyKeyset extends SymmetricKeysetObject<PrivacyKeysetFlags>
        implements KeysetDerivable<PrivacyKeyset> {

    private final KeyFactory2 keyInfo;
    private final EncryptionAlgorithm algorithm;
    private final byte[] encryptionKeyBytes;
    private final byte[] macKeyBytes;
    private final byte[] keyCheck;
    private final ApplicationSettings agreement;

    public PrivacyKeyset(KeyNumber keyNum, PrivacyKeysetFlags flags, EncryptionAlgorithm algorithm, byte[] encryptionKeyBytes,
                         byte[] macKeyBytes, byte[] keyCheck, ApplicationSettings agreement, KeyFactory2 keyInfo) {
        super(keyNum, flags);
        super.writtenTo(null, null, algorithm, HashAlgorithm.SHA_256, 0);
        this.algorithm = algorithm;
        this.encryptionKeyBytes = encryptionKeyBytes;
        this.macKeyBytes = macKeyBytes;
        this.keyCheck = keyCheck;
        this.agreement = agreement;
        this.keyInfo = keyInfo;
    }

    /**
     * A new SymmetricKey is created on every call; nothing is cached.
     */
    public SymmetricKey macKey() {
        return SymmetricKeyCreator.create(agreement, keyInfo, algorithm, macKeyBytes);
    }

    /**
     * Returns a copy, so callers cannot alter the stored check value.
     */
    public byte[] getKeyCheck() {
        return keyCheck.clone();
    }

    public SymmetricKey encryptionKey() {
        return SymmetricKeyCreator.create(agreement, keyInfo, algorithm, encryptionKeyBytes);
    }

    @Override
    public List<SymmetricKey> keys(EncryptionAlgorithm algorithm) {
        return Arrays.asList(encryptionKey(), macKey());
    }

    @Override
    public byte[] seosData() {
        // The output is the encoded flags, then the encryption key, MAC key and key check bytes
        // appended in that order.
        return TlvBuilder2.create()
                .raw(getKeyFlags().encode())
                .raw(encryptionKeyBytes)
                .raw(macKeyBytes)
                .raw(keyCheck)
                .toByteArray();
    }

    @Override
    public List<byte[]> keyBytes() {
        // Unlike getKeyCheck, the stored arrays themselves are returned, not copies; the order
        // matches keys().
        List<byte[]> bytes = new ArrayList<>();
        bytes.add(encryptionKeyBytes);
        bytes.add(macKeyBytes);
        return bytes;
    }

    @Override
    public PrivacyKeyset derive(KeyStoreSource keyStoreSource) {
        // Only the two key byte arrays are transformed; key number, flags, key check, agreement
        // and keyInfo carry over unchanged.
        return new PrivacyKeyset(getKeyNumber(), getKeyFlags(), algorithm,
                keyStoreSource.transform(algorithm, encryptionKeyBytes),
                keyStoreSource.transform(algorithm, macKeyBytes),
                keyCheck,
                agreement,
                keyInfo);
    }

    public static class Parser implements Parsable<PrivacyKeyset> {

        /**
         * When present, this pair's MAC key verifies the keyset data and its encryption key
         * unprotects the key material.
         */
        private final SafeOptional<SymmetricKeyPair> keyPair;
        private final ApplicationSettings agreement;
        private final KeyFactory2 keyInfo;

        public Parser(
                        SafeOptional<SymmetricKeyPair> keyPair,
                        ApplicationSettings agreement,
                        KeyFactory2 keyInfo) {
            this.keyPair = keyPair;
            this.agreement = agreement;
            this.keyInfo = keyInfo;
        }

        @Override
        public boolean canParse(SeosTag keyTag, SeosTag valueTag, byte[] value) {
            // Both conditions must hold: the tag must be a keyset tag and the flags in the value
            // must give the privacy key type.
            return KeyNumber.isKeysetTag(keyTag) && KeysetFlags.getKeyType(value) == KeysetFlags.KeyType.PRIVACY_KEY;
        }

        @Override
        public PrivacyKeyset parse(SeosTag keysetTag, SeosTag valueTag, byte[] value) {
            KeysetParsing.ParsedKeyset<PrivacyKeysetFlags> parsed = KeysetParsing.parseKeyset(keysetTag, value, PrivacyKeysetFlags::fromKeysetData);
            // Key data must be exactly two key lengths, e.g. a 16-byte key size requires 32 bytes;
            // this runs before the protected or plain branch, so both need that length.
            if (parsed.keyData.length != parsed.algorithm.keySize() * 2) {
                throw ErrorFactory.wrongData(StringDecoder.decode("",
                        (char) (CharKeySeed.value() ^ 0xfcf45af6),
                        (char) (CharKeySalt.value() ^ 0xb86ed7df),
                        (char) (CharKeySeed.value() ^ 0xfcf45aa8)));
            }

            List<byte[]> keys;
            if (keyPair.isPresent()) {
                // The MAC is checked before any decryption, and a mismatch raises a
                // security-not-satisfied error.
                if (!parsed.verifyMacKey(keyPair.get().macKey())) {
                    throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeShort("",
                            (char) (CharKeyMask.value() ^ 0xe5c60aa),
                            (char) (CharKeySalt.value() ^ 0xb86ed7a8)));
                }

                // Key objects are built with the agreement's symmetricKeyWithAlgorithm, then
                // mapped back to raw bytes.
                List<SymmetricKey> symmetricKeys = keyPair.get().encryptionKey().unprotect(parsed.keyData, agreement::symmetricKeyWithAlgorithm);
                keys = new ArrayList<>(CollectionUtils.map(symmetricKeys, SymmetricKey::getBytes));

                // Exactly two keys are required, because index 0 becomes the encryption key and
                // index 1 the MAC key.
                if (keys.size() != 2) {
                    throw ErrorFactory.wrongData(StringDecoder.decodeShort("",
                            (char) (CharKeyShift.value() ^ 0x58d050e0),
                            (char) (CharKeySalt.value() ^ 0xb86ed7a5)));
                }
            } else {
                // without a key pair the key data is split as is into two keys
                int keySize = parsed.algorithm.keySize();
                keys = new ArrayList<>(2);
                // With keySize 16, the first pass copies bytes 0 to 16 and the second copies 16 to
                // 32.
                for (int i = 0, iStart = 0, iEnd = 0; i < 2; i++) {
                    iEnd += keySize;
                    keys.add(Arrays.copyOfRange(parsed.keyData, iStart, iEnd));
                    iStart = iEnd;
                }
            }

            // The parsed iv is stored as this keyset's key check value.
            return new PrivacyKeyset(parsed.keyNumber, parsed.flags, parsed.algorithm, keys.get(0), keys.get(1), parsed.iv, agreement, keyInfo);
        }
    }
}
