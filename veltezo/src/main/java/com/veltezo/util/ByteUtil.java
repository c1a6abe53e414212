/*
 * Copies a slice of a byte array, with bounds checked by Arrays.copyOfRange; a 'to' past the end
 * pads the copy with zeros.
 */
package com.veltezo.util;

import java.util.Arrays;

public final class ByteUtil {
	/**
	 * null in gives null out
	 */
	public static byte[] copyOfRange(byte[] bytes, int from, int to) {
		if (bytes == null) {
			return null;
		}
		return Arrays.copyOfRange(bytes, from, to);
	}
}
