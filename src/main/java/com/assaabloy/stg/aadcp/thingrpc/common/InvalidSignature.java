/*
 * ComException subtype built from either a message or a wrapped cause.
 */
package com.assaabloy.stg.aadcp.thingrpc.common;

public class InvalidSignature extends ComException {

	private static final long serialVersionUID = 1L;

	public InvalidSignature(Throwable e) {
		super(e);
	}

	public InvalidSignature(String msg) {
		super(msg);
	}

}
