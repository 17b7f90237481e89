/*
 * ComException subtype built from a message, a cause, or both; each constructor passes its
 * arguments straight to ComException.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public class BadPeer extends ComException {
	private static final long serialVersionUID = 1L;
	public BadPeer(Throwable e) {
		super(e);
	}
	public BadPeer(String msg) {
		super(msg);
	}
	public BadPeer( String msg, Throwable cause ) {
		super( msg, cause );
	}
}
