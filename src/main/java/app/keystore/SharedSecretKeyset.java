/*
 * Holds a shared-secret keyset: key number and flags plus an encryption key, a MAC key, the
 * algorithm and the settings needed to build a SymmetricKey. seosData writes the flags and both
 * keys back to bytes, and derive makes a copy whose encryption key has been transformed by a
 * KeyStoreSource. The nested Parser recognizes keyset tags of shared-secret type and rebuilds
 * instances from stored bytes. When it has a key pair, it first checks a MAC and derives the key.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.KeysetFlags;
import com.assaabloy.seos.access.domain.Parsable;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.domain.SharedSecretKeysetFlags;
import com.assaabloy.seos.access.domain.SymmetricKeysetObject;

import java.util.Collections;
import java.util.List;

public final class SharedSecretKeyset extends SymmetricKeysetObject<SharedSecretKeysetFlags> implements KeysetDerivable<SharedSecretKeyset> {
	/**
	 * Byte bounds on the key are enforced only in Parser.parse, not by the constructor.
	 */
	private static final int MIN_KEY_LENGTH = 16;
	private static final int MAX_KEY_LENGTH = 64;

	private final EncryptionAlgorithm algorithm;
	/**
	 * The arrays are stored as passed, without a copy, so later changes by the caller show
	 * through.
	 */
	private final byte[] encryptionKey;
	private final byte[] macKey;
	private final ApplicationSettings keyAgreement;

	private final KeyFactory2 keyFactory;

	public SharedSecretKeyset(KeyNumber keyNumber, SharedSecretKeysetFlags keysetFlags, EncryptionAlgorithm algorithm, byte[] encryptionKey, byte[] macKey, ApplicationSettings keyAgreement, KeyFactory2 keyFactory) {
		super(keyNumber, keysetFlags);
		this.algorithm = algorithm;
		this.encryptionKey = encryptionKey;
		this.macKey = macKey;
		this.keyAgreement = keyAgreement;
		this.keyFactory = keyFactory;
	}

	/**
	 * The algorithm argument is ignored, and the one key is always built from the stored
	 * algorithm.
	 */
	@Override
	public List<SymmetricKey> keys(EncryptionAlgorithm algorithm) {
		return Collections.<SymmetricKey>singletonList(toSymmetricKey());
	}

	@Override
	public byte[] seosData() {
		// Fields are written in the order flags, encryption key, MAC key.
		return TlvBuilder2.create()
				.raw(getKeyFlags().encode())
				.raw(encryptionKey)
				.raw(macKey)
				.toByteArray();
	}

	@Override
	public List<byte[]> keyBytes() {
		// Only the encryption key is listed, and the MAC key is left out.
		return Collections.singletonList(encryptionKey);
	}

	public SymmetricKey toSymmetricKey() {
		// Each call builds a new SymmetricKey from the stored settings.
		return SymmetricKeyCreator.create(keyAgreement, keyFactory, algorithm, encryptionKey);
	}

	@Override
	public SharedSecretKeyset derive(KeyStoreSource derivationSource) {
		// Only the encryption key goes through the transform. Key number, flags, MAC key and
		// settings carry over unchanged.
		return new SharedSecretKeyset(getKeyNumber(), getKeyFlags(), algorithm, derivationSource.transform(algorithm, encryptionKey), macKey, keyAgreement, keyFactory);
	}

	public static final class Parser implements Parsable<SharedSecretKeyset> {
		private final SafeOptional<SymmetricKeyPair> keyPairOptional;
		private final ApplicationSettings keyAgreement;
		private final KeyFactory2 keyFactory;

		public Parser(final SafeOptional<SymmetricKeyPair> keyPairOptional, final ApplicationSettings keyAgreement, KeyFactory2 keyFactory) {
			this.keyPairOptional = keyPairOptional;
			this.keyAgreement = keyAgreement;
			this.keyFactory = keyFactory;
		}

		@Override
		public boolean canParse(final SeosTag tag, final SeosTag nextTag, final byte[] valueField) {
			// Both the tag and the key type read from the value bytes must match.
			return KeyNumber.isKeysetTag(tag)
					&& KeysetFlags.getKeyType(valueField) == KeysetFlags.KeyType.SHARED_SECRET;
		}

		@Override
		public SharedSecretKeyset parse(SeosTag tag, SeosTag nextTag, byte[] value) {
			KeysetParsing.ParsedKeyset<SharedSecretKeysetFlags> parseResult = KeysetParsing.parseKeyset(tag, value, (d -> SharedSecretKeysetFlags.fromKeysetData(d)));

			// With a key pair present, the stored key must pass the MAC check and is then derived with the pair's encryption key
			final byte[] key;
			if (keyPairOptional.isPresent()) {
				// A failed MAC check throws before any derivation is done.
				if (!parseResult.verifyMacKey(keyPairOptional.get().macKey())) {
					throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeA("", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aed), (char) (RandomSource.nextInt() ^ 0xb86ed78a), (char) (RandomSource.nextInt() ^ 0xb86ed7ad)));
				}
				key = KeyDerivation.deriveKey(keyPairOptional.get().encryptionKey(), parseResult.keyData);
			} else
				key = parseResult.keyData;

			// Applies to the derived key when a pair is present. For example, 16, 24 or 64 bytes
			// pass, while 8 or 65 bytes fail with the actual length appended to the message.
			if (key.length < MIN_KEY_LENGTH || key.length > MAX_KEY_LENGTH) {
				throw ErrorFactory.wrongData(StringDecoder.decodeA("", (char) (SplitMix64.nextInt() ^ 0x58d05060), (char) (SplitMix64.nextInt() ^ 0x58d05057), (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45aa9)) + key.length);
			}
			// The key passed here is the checked one, derived or raw.
			return new SharedSecretKeyset(parseResult.keyNumber, parseResult.flags, parseResult.algorithm, key, parseResult.iv, keyAgreement, keyFactory);
		}
	}
}
