package com.veltezo.security;

public enum Encoding {
	/**
	 * lower-case hex digits as ASCII bytes, two per byte
	 */
	HEX;

	private static final byte[] DIGITS = "0123456789abcdef".getBytes();

	public byte[] encrypt(byte[] bytes) {
		byte[] out = new byte[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
			out[2 * i + 1] = DIGITS[bytes[i] & 0xf];
		}
		return out;
	}
}
