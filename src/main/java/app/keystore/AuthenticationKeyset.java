/*
 * Models an authentication keyset: encoded flags plus a MAC key (wrappedKey), a pseudo-random key
 * (nonce), an optional static KEK and encryption KEK pair, and an IV. SymmetricKeyCreator turns
 * each byte array into a SymmetricKey using the shared key material. The nested Parser builds
 * instances from keyset bytes, either by MAC-checking and unwrapping them with a supplied key pair
 * or by slicing them raw. withCounter, nextKeyset and derive return new instances that reuse the
 * unchanged fields. keys, keyBytes and seosData all emit the KEKs first when the flags require
 * them, then the MAC key and nonce.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.AuthenticationKeysetFlags;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.KeysetFlags;
import com.assaabloy.seos.access.domain.Parsable;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.SymmetricKeysetObject;
import com.assaabloy.seos.access.util.SeosException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AuthenticationKeyset extends SymmetricKeysetObject<AuthenticationKeysetFlags> implements KeysetDerivable<AuthenticationKeyset>{

    /**
     * Keeps the low four bits of the slot byte, so 0x37 yields slot 7.
     */
    public static final int KEY_SLOT_MASK = 0b01111;
    /**
     * Keeps the upper four bits when withCounter rewrites the slot byte.
     */
    public static final int HIGH_NIBBLE_MASK = 0b11110000;
    /**
     * withCounter stops here instead of wrapping to zero.
     */
    public static final int MAX_KEY_INDEX = 0b1111;

    private final byte[] wrappedKey;
    private final byte[] nonce;
    private final SafeOptional<byte[]> staticKek;
    private final SafeOptional<byte[]> encryptionKek;
    private final byte[] iv;
    private final ApplicationSettings keyMaterial;
    private final KeyFactory2 keyId;
    private final EncryptionAlgorithm algorithm;

    public AuthenticationKeyset(KeyNumber number, AuthenticationKeysetFlags keyFlags, EncryptionAlgorithm algorithm, byte[] wrappedKey, byte[] nonce,
                                SafeOptional<byte[]> staticKek, SafeOptional<byte[]> encryptionKek, byte[] iv,
                                ApplicationSettings keyMaterial, KeyFactory2 keyId) {
        super(number, keyFlags);

        // Passes the constructor argument, not the field, because the fields are still unassigned
        // at this point.
        writtenTo(null, null, algorithm, HashAlgorithm.SHA_256, 0);

        this.algorithm = algorithm;
        this.wrappedKey = wrappedKey;
        this.nonce = nonce;

        // Both KEKs must be present or both absent. Any other combination throws SeosException.
        if (staticKek.isPresent() != encryptionKek.isPresent()) {
            throw new SeosException(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (char) (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() ^ 0xb86ed7e8),
                    (char) (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() ^ 0xb86ed742),
                    (char) (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() ^ 0xe5c60bd)));
        }

        // Together with the check above, this means flags requiring a static KEK always come with
        // both KEKs, which the later get() calls in keys, keyBytes and seosData rely on.
        if (keyFlags.isStaticKekRequired() && !staticKek.isPresent()) {
            throw new SeosException(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (char) (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() ^ 0xfcf45a40),
                    (char) (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() ^ 0x58d05024),
                    (char) (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() ^ 0xb86ed7a8)));
        }

        this.staticKek = staticKek;
        this.encryptionKek = encryptionKek;
        this.iv = iv;
        this.keyMaterial = keyMaterial;
        this.keyId = keyId;
    }

    /**
     * In pseudo-random mode the last two flag bytes hold the seed (see nextKeyset), so the slot
     * byte is third from the end; otherwise it is the last byte.
     */
    private int keyIndexOffset() {
        return getKeyFlags().isPseudoRandomMode() ? 0b00000011 : 0b00000001;
    }

    public int getKeySlot() {
        final byte[] keyfields = getKeyFlags().encodeRaw();
        return keyfields[keyfields.length - keyIndexOffset()] & KEY_SLOT_MASK;
    }

    /**
     * With reset set, the slot goes to 0; otherwise it rises by one. The high nibble of the byte
     * is kept, so 0x37 becomes 0x38 on increment and 0x30 on reset.
     */
    public AuthenticationKeyset withCounter(boolean reset) {
        final byte[] keyfields = getKeyFlags().encodeRaw();
        final int keyIndex = keyfields.length - keyIndexOffset();
        final int oldKeyIndex = keyfields[keyIndex] & KEY_SLOT_MASK;

        // nothing to change when already reset or already at the highest index
        if (oldKeyIndex == 0 && reset || oldKeyIndex == MAX_KEY_INDEX && !reset) {
            return this;
        }

        final ByteBuffer buffer = ByteBuffer.wrap(keyfields);
        buffer.position(keyIndex);
        buffer.put((byte) ((reset ? 0 : (oldKeyIndex + 1)) | (keyfields[keyIndex] & HIGH_NIBBLE_MASK)));

        // Only the flags change; the new keyset shares every key array, the IV and the material
        // with this one.
        final AuthenticationKeysetFlags newFlags = AuthenticationKeysetFlags.fromKeysetData(buffer.array());
        return new AuthenticationKeyset(getKeyNumber(),
                newFlags,algorithm,
                wrappedKey, nonce, staticKek,
                encryptionKek, iv, keyMaterial, keyId);
    }

    public AuthenticationKeyset nextKeyset() {
        final AuthenticationKeysetFlags flags = getKeyFlags();
        final byte[] keyfields = flags.encodeRaw();
        final ByteBuffer buffer = ByteBuffer.wrap(keyfields);
        buffer.position(keyfields.length - 2); // last two bytes hold the pseudo random seed
        // ByteBuffer writes big-endian, and the short cast keeps the low 16 bits: seed 0x00FF
        // becomes bytes 0x01 0x00, and seed 0xFFFF wraps to 0x0000.
        buffer.putShort((short) (flags.pseudoRandomSeed() + 1));

        final AuthenticationKeysetFlags newFlags = AuthenticationKeysetFlags.fromKeysetData(buffer.array());
        return new AuthenticationKeyset(getKeyNumber(),
                newFlags, algorithm,
                wrappedKey, nonce, staticKek,
                encryptionKek, iv, keyMaterial, keyId);
    }

    @Override
    public List<SymmetricKey> keys(EncryptionAlgorithm encryptionAlgorithm) {
        // Yields four keys (static KEK, encryption key, MAC, pseudo-random) when the flags require
        // a static KEK, otherwise two.
        List<SymmetricKey> keys = new ArrayList<>();

        if (getKeyFlags().isStaticKekRequired()) {
            keys.add(createStaticKek());
            keys.add(createEncryptionKey());
        }
        keys.add(createMacKey());
        keys.add(createPseudoRandomKey());

        return keys;
    }

    @Override
    public byte[] seosData() {
        TlvBuilder2 builder = TlvBuilder2.create();

        // Output is the flags, then the two KEKs if required, then the MAC key, nonce and IV. The
        // key order matches the slots the parser fills.
        builder = builder.raw(getKeyFlags().encodeRaw());

        if (getKeyFlags().isStaticKekRequired()) {
            builder = builder.raw(staticKek.get())
                    .raw(encryptionKek.get());
        }

        return builder.raw(wrappedKey)
                .raw(nonce)
                .raw(iv)
                .toByteArray();
    }

    /**
     * The create methods differ only in the byte array they pass, and they share the material, id
     * and algorithm.
     */
    public SymmetricKey createPseudoRandomKey() {
        return SymmetricKeyCreator.create(keyMaterial, keyId, algorithm, nonce);
    }

    public SymmetricKey createMacKey() {
        return SymmetricKeyCreator.create(keyMaterial, keyId, algorithm, wrappedKey);
    }

    /**
     * Calls get(), so this and createEncryptionKey only work when the KEKs are present.
     */
    public SymmetricKey createStaticKek() { return SymmetricKeyCreator.create(keyMaterial, keyId, algorithm, staticKek.get()); }
    public SymmetricKey createEncryptionKey() {
        return SymmetricKeyCreator.create(keyMaterial, keyId, algorithm, encryptionKek.get());
    }

    /**
     * Returns a clone, so callers cannot change the stored IV.
     */
    public byte[] getIv() { return iv.clone();}

    @Override
    public AuthenticationKeyset derive(KeyStoreSource source) {
        // Flags, IV and material stay the same, and every key array goes through source.transform.
        // An absent KEK stays absent through map.
        return new AuthenticationKeyset(getKeyNumber(), getKeyFlags(), algorithm,
                source.transform(algorithm, wrappedKey),
                source.transform(algorithm, nonce),
                staticKek.map(sKek -> source.transform(algorithm, sKek)),
                encryptionKek.map(eKek -> source.transform(algorithm, eKek)),
                iv,
                keyMaterial,
                keyId);
    }

    @Override
    public List<byte[]> keyBytes() {
        List<byte[]> bytes = new ArrayList<>();
        if (getKeyFlags().isStaticKekRequired()) {
            bytes.add(staticKek.get());
            bytes.add(encryptionKek.get());
        }
        bytes.add(wrappedKey);
        bytes.add(nonce);

        return bytes;
    }

    public static class Parser implements Parsable<AuthenticationKeyset> {

        /**
         * When present, this pair authenticates and unwraps the key data; when absent, the data is
         * taken as plain key bytes.
         */
        private final SafeOptional<SymmetricKeyPair> keyPair;
        private final ApplicationSettings kekMaterial;
        private final KeyFactory2 macKeyMaterial;

        public Parser(SafeOptional<SymmetricKeyPair> keyPair, ApplicationSettings kekMaterial, KeyFactory2 macKeyMaterial) {
            this.keyPair = keyPair;
            this.kekMaterial = kekMaterial;
            this.macKeyMaterial = macKeyMaterial;
        }

        @Override
        public boolean canParse(SeosTag tag, SeosTag seosTag, byte[] bytes) {
            return KeyNumber.isKeysetTag(tag) && KeysetFlags.getKeyType(bytes) == KeysetFlags.KeyType.AUTHENTICATION_KEY;
        }

        @Override
        @SuppressWarnings("unchecked")
        public AuthenticationKeyset parse(SeosTag tag, SeosTag seosTag, byte[] bytes) {
            final KeysetParsing.ParsedKeyset<AuthenticationKeysetFlags> parsedData = KeysetParsing.parseKeyset(tag, bytes, AuthenticationKeysetFlags::fromKeysetData);
            // If keySize() is 16, the key data must be 64 bytes with a static KEK and 32 bytes
            // without.
            final int keyCount = parsedData.flags.isStaticKekRequired() ? 4 : 2;

            if (parsedData.keyData.length != parsedData.algorithm.keySize() * keyCount) {
                throw ErrorFactory.wrongData(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                        (char) (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() ^ 0xb86ed70e),
                        (char) (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() ^ 0xe5c60f6),
                        (char) (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() ^ 0xe5c60bc)));
            }

            List<byte[]> keys = null;
            if (keyPair.isPresent()) {
                // The MAC is checked before any unwrapping; a mismatch throws a security error.
                if (!parsedData.verifyMacKey(keyPair.get().macKey())){
                    throw ErrorFactory.securityNotSatisfied(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                            (char) (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() ^ 0xfcf45aac),
                            (char) (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() ^ 0xb86ed786),
                            (char) (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() ^ 0xb86ed7ad)));
                }

                // Unwraps the key data with the pair's encryption key, using kekMaterial to build
                // keys, and keeps only the raw bytes.
                keys = new ArrayList<>(CollectionUtils.map(keyPair.get().encryptionKey().unprotect(parsedData.keyData, kekMaterial::symmetricKeyWithAlgorithm), SymmetricKey::getBytes));
                if (keys.size() != 2 && keys.size() != 4) {
                    throw ErrorFactory.wrongData(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                            (char) (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() ^ 0x58d050e8),
                            (char) (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() ^ 0xe5c60bc)));
                }
                // Two leading nulls shift a two-key result into slots 2 and 3. This keeps slot 0
                // for the static KEK, 1 for the encryption KEK, 2 for the MAC key and 3 for the
                // nonce.
                if (keys.size() == 2) {
                    keys.add(0, null);
                    keys.add(0, null);
                }
            } else {
                final int keySize = parsedData.algorithm.keySize();

                keys = new ArrayList<>(Arrays.asList(new byte[][]{null, null, null, null}));
                int srcOffset = 0;
                // Fills the tail slots in order. With keyCount 2 and keySize 16, slot 2 gets bytes
                // 0 to 15 and slot 3 gets bytes 16 to 31, while slots 0 and 1 stay null.
                for (int i = 4 - keyCount; i < keys.size(); ++i) {
                    keys.set(i, Arrays.copyOfRange(parsedData.keyData, srcOffset, srcOffset + keySize));
                    srcOffset += keySize;
                }
            }

            // Null KEK slots become empty optionals, so the constructor's checks reject data whose
            // flags require a static KEK that is absent.
            return new AuthenticationKeyset(parsedData.keyNumber, parsedData.flags, parsedData.algorithm, keys.get(2), keys.get(3),
                    SafeOptional.ofNullable(keys.get(0)), SafeOptional.ofNullable(keys.get(1)), parsedData.iv,
                    kekMaterial, macKeyMaterial);
        }
    }
}
