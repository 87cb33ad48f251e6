/*
 * Hashes a string's UTF-8 bytes with MD5 and returns a 16-character hex slice; the class keeps no
 * state and cannot be instantiated.
 */
package com.galmera.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

	private MD5() {
	}

	/**
	 * The middle 16 characters (8 to 24) of the lower-case hex MD5 of the UTF-8 bytes of s.
	 */
	public static String get16MD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			// The 16-byte digest gives 32 hex digits; characters 8 to 24 are the digits of bytes 4
			// to 11.
			return hex.substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so neither checked exception is
			// expected here; each is wrapped as unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
