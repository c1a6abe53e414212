/*
 * Tests a string for null or zero length; whitespace counts as content.
 */
package com.veltezo.util;

public final class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
