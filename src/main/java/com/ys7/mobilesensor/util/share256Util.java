package com.ys7.mobilesensor.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class share256Util {

	/**
	 * SHA-256 of the UTF-8 bytes of str, as 64 lower-case hex characters.
	 */
	public static String getSHA256(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has SHA-256
			throw new RuntimeException(e);
		}
	}
}
