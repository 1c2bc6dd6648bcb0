package com.valbevan.vssmobile.utils;

import java.security.MessageDigest;

/**
 * MD5 digests as the servers expect them.
 */
public class Md5Utils {

	/** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
	public static String MD5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
