/*
 * Turns strings into UTF-8 bytes and hashes bytes through a named MessageDigest algorithm; MD5 is
 * the only instance exposed.
 */
package com.veltezo.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptUtil {
	public static final Digest MD5 = new Digest("MD5");

	public static byte[] stringToUtf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static final class Digest {
		private final String algorithm;

		private Digest(String algorithm) {
			this.algorithm = algorithm;
		}

		public byte[] encrypt(byte[] bytes) {
			try {
				// A new MessageDigest is made per call, so no digest state carries over between
				// calls. A missing algorithm becomes an unchecked RuntimeException.
				return MessageDigest.getInstance(this.algorithm).digest(bytes);
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
