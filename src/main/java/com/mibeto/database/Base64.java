package com.mibeto.database;

/**
 * Decodes the Base64 answers of the operator server.
 */
public class Base64 {

	/**
	 * Standard Base64; line breaks and other characters outside the alphabet are skipped.
	 */
	public static byte[] decode(String data) {
		// The MIME decoder skips line breaks and other characters outside the alphabet, where the
		// basic decoder would throw.
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
