/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as hex.
 */
package com.seltedor.simplesdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x pads to two digits, so byte 0x0a gives "0a", and negative bytes also print
				// as two digits.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
