/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters.
 */
package com.cyvolio.xmservice.test;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * 字符串的MD5值（32位小写十六进制）
	 * @param str
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask maps a signed byte to 0–255, so byte -1 prints as "ff".
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException("md5 error", e);
		}
	}
}
