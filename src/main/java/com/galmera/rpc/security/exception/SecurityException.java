/*
 * A checked exception with the same simple name as java.lang.SecurityException. A file that
 * imports this class gets it in place of the java.lang one.
 */
package com.galmera.rpc.security.exception;

/**
 * A failed security RPC: either the server's return code (given in the message), or the
 * transport error that stopped the call.
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = -7208351064092345123L;

	public SecurityException(int code, String message) {
		super(message);
	}

	public SecurityException(Throwable cause) {
		super(cause);
	}
}
