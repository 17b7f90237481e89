/*
 * Exception type derived from ThingRpcCryptoException, built either empty or wrapping another
 * exception as its cause.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public class BadKeyRefException extends ThingRpcCryptoException {
	private static final long serialVersionUID = 1L;
	
	public BadKeyRefException() {
		super();
	}
	
	public BadKeyRefException( Exception e ) {
		super(e);
	}

}
