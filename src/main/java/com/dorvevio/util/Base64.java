/*
 * Wraps android.util.Base64: encoding writes one unbroken line, and decoding turns the platform's
 * IllegalArgumentException into a checked Base64DecoderException that callers must handle.
 */
package com.dorvevio.util;

/**
 * Base64 text of bytes, as the image cache stores them.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
