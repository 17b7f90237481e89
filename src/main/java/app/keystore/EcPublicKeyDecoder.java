/*
 * Wraps an elliptic-curve public key, either one handed in or one rebuilt from raw point bytes,
 * behind the EccPublicKey interface. decode reads a 32-byte X and a 32-byte Y after one leading
 * byte and turns them into a key through the key factory and curve parameters held by
 * EccKeyPairGenerator. getX, getY and uncompressedPoint turn the held key's coordinates back into
 * bytes, and verify checks a signature over data with the held key. getQ is not supported and
 * throws.
 */
package app.keystore;

import com.assaabloy.seos.access.crypto.EccPublicKey;
import com.assaabloy.seos.access.crypto.EcdsaSignature;
import com.assaabloy.seos.access.crypto.InvalidSignatureException;
import com.assaabloy.seos.access.internal.util.HexUtils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

public class EcPublicKeyDecoder implements EccPublicKey {

	/**
	 * Width in bytes of each coordinate, so decode takes bytes 1 to 32 as X and 33 to 64 as Y, and
	 * input past byte 64 is ignored.
	 */
	private static final int COORDINATE_LENGTH = 0x20;

	public static final String IDENTIFIER = StringDecoder.decodeB("", (char) (XorShift128Plus.nextInt() ^ 0xe5c601d), (char) (RandomSource.nextInt() ^ 0xb86ed7ae));

	private final ECPublicKey publicKey;

	/**
	 * Holds the given key as is, with no check of its curve.
	 */
	public EcPublicKeyDecoder(final ECPublicKey publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * Any failure inside decode propagates out of this constructor.
	 */
	public EcPublicKeyDecoder(byte[] data) {
		this.publicKey = decode(data);
	}

	public static ECPublicKey decode(byte[] publicKeyData) {
		// Skips the leading point-format byte, then reads the X and Y coordinates
		byte[] qx = Arrays.copyOfRange(publicKeyData, 1, COORDINATE_LENGTH + 1);
		// Arrays.copyOfRange fills positions past the end of the input with zeros, so input of 33
		// to 64 bytes gives a zero-padded Y instead of an error, while input shorter than 2 bytes
		// makes the X copy throw.
		byte[] qy = Arrays.copyOfRange(publicKeyData, COORDINATE_LENGTH + 1, 2 * COORDINATE_LENGTH + 1);

		// Signum 1 reads the bytes as an unsigned big-endian number, so a first byte of 0x80 still
		// gives a positive coordinate.
		BigInteger x = new BigInteger(1, qx);
		BigInteger y = new BigInteger(1, qy);

		java.security.spec.ECPoint w = new java.security.spec.ECPoint(x, y);
		try {
			// A spec the key factory rejects is reported as a security-not-satisfied error instead
			// of the checked exception.
			return (ECPublicKey) EccKeyPairGenerator.keyFactory.generatePublic(new java.security.spec.ECPublicKeySpec(w, EccKeyPairGenerator.ecParameterSpec));
		} catch (InvalidKeySpecException e) {
			throw ErrorFactory.securityNotSatisfied(StringDecoder.decodeB("", (char) (RandomSource.nextInt() ^ 0xb86ed782), (char) (RandomSource.nextInt() ^ 0xb86ed7ae)));
		}
	}

	@Override
	public byte[] getQ() {
		throw new UnsupportedOperationException(StringDecoder.decodeB("", (char) (XorShift128Plus.nextInt() ^ 0xe5c6002), (char) (SplitMix64.nextInt() ^ 0x58d0506e)));
	}

	@Override
	public byte[] getX() {
		return CryptoUtils.toUnsigned32Bytes(publicKey.getW().getAffineX());
	}

	@Override
	public byte[] getY() {
		return CryptoUtils.toUnsigned32Bytes(publicKey.getW().getAffineY());
	}

	@Override
	public byte[] uncompressedPoint() {
		// Output is a prefix decoded from a hex string, then X, then Y; decode skips exactly one
		// leading byte before the coordinates.
		return
				TlvBuilder2.create()
						.raw(HexUtils.toBytes(StringDecoder.decodeB("", (char) (XorShift128Plus.nextInt() ^ 0xe5c6059), (char) (RandomSource.nextInt() ^ 0xb86ed7ac))))
						.raw(getX())
						.raw(getY())
						.toByteArray();
	}

	@Override
	public void verify(final byte[] data, final EcdsaSignature signature) throws InvalidSignatureException {
		final Signature verifier;
		try {
			// A new Signature is obtained and bound to the held key on every call. An unavailable
			// algorithm becomes UnsupportedOperationException, and a key the provider refuses
			// becomes InvalidSignatureException.
			verifier = Signature.getInstance(StringDecoder.decodeA("", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a19), (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a29), (char) (RandomSource.nextInt() ^ 0xb86ed7ac)));
			verifier.initVerify(publicKey);
		} catch (NoSuchAlgorithmException e) {
			throw new UnsupportedOperationException(StringDecoder.decodeB("", (char) (SplitMix64.nextInt() ^ 0x58d050cb), (char) (XorShift128Plus.nextInt() ^ 0xe5c60be)));
		} catch (InvalidKeyException e) {
			throw new InvalidSignatureException(StringDecoder.decodeB("", (char) (RandomSource.nextInt() ^ 0xb86ed75d), (char) (RandomSource.nextInt() ^ 0xb86ed7a5)));
		}

		try {
			verifier.update(data);
			// The signature is handed to the verifier in its ASN.1 encoding. A false result and a
			// SignatureException both end in the same InvalidSignatureException, so callers see no
			// difference between a malformed signature and a mismatched one.
			boolean isValid = verifier.verify(signature.encodeAsn1());
			if (!isValid)
				throw new InvalidSignatureException(StringDecoder.decodeA("", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45af3), (char) (SplitMix64.nextInt() ^ 0x58d0502b), (char) (SplitMix64.nextInt() ^ 0x58d05068)));
		} catch (SignatureException e) {
			throw new InvalidSignatureException(StringDecoder.decodeA("", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45af3), (char) (SplitMix64.nextInt() ^ 0x58d0502b), (char) (SplitMix64.nextInt() ^ 0x58d05068)));
		}
	}
}
