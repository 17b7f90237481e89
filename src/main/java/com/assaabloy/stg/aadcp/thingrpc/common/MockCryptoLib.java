package com.assaabloy.stg.aadcp.thingrpc.common;

import java.util.Arrays;

/**
 * Crypto lib mock that signs with an all-zero signature and only accepts that
 * signature on verify.
 */
public class MockCryptoLib implements ThingRpcCryptoLib {

	private final static int SIGNATURE_SIZE_BYTES = 64;

	@Override
	public void verify(byte[] signData, byte[] signature, byte[] pubKey) throws BadSignatureException {
		// Only a 64-byte all-zero signature passes; a null or differently sized one throws.
		byte[] exceptedMock = new byte[64];
		if(!Arrays.equals(signature, exceptedMock)) {
			throw new BadSignatureException();
		}
	}

	@Override
	public byte[] getPublicKey(ThingRpcKeyRef keyRef) {
		return new byte[64];
	}

	@Override
	public int getSignatureSizeBytes() {
		return SIGNATURE_SIZE_BYTES;
	}

	@Override
	public byte[] sign(byte[] data, ThingRpcKeyRef signingKey) {
		// Ignores the data and the key, so every signature from this class verifies.
		return new byte[64];
	}
}
