package com.galbevel.android.rtchatsdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the room server's request signature
 */
public class Md5Util {

	/**
	 * @return the MD5 of the UTF-8 bytes of str, as lowercase hex
	 */
	public static String strMD5(String str) throws NoSuchAlgorithmException {
		// %02x keeps the leading zero (10 gives "0a") and prints a negative byte unsigned (-1
		// gives "ff"), so the result is always 32 characters.
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
