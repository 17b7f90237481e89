/*
 * Unchecked base exception, extended by BadPeer, InvalidSignature and NoSuchServerException, with
 * message, cause, or message-and-cause constructors.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public class ComException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public ComException(Throwable e) {
		super(e);
	}
	public ComException(String msg) {
		super(msg);
	}
	public ComException( String msg, Throwable cause ) {
		super( msg, cause );
	}
}
