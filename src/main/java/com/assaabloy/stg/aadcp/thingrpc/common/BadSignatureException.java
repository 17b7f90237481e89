/*
 * Crypto exception built empty or around a cause; the mock crypto library's verify throws the
 * no-argument form on a signature mismatch.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public class BadSignatureException extends ThingRpcCryptoException {
	private static final long serialVersionUID = 1L;
	
	public BadSignatureException() {
		super();
	}

	public BadSignatureException( Exception e ) {
		super(e);
	}
}
