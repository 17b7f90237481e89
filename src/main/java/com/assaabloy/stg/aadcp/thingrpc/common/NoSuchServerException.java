/*
 * ComException subtype built from a message or a wrapped cause, the same as InvalidSignature.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public class NoSuchServerException extends ComException {
	
	private static final long serialVersionUID = 1L;
	
	public NoSuchServerException( Throwable e ) {
		super(e);
	}
	
	public NoSuchServerException( String msg ) {
		super(msg);
	}
}
