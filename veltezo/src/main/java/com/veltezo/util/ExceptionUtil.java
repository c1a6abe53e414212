/*
 * Renders a throwable as text, each cause starting a "cause by" line and each stack frame an
 * indented "at" line, recursing through getCause until it is null.
 */
package com.veltezo.util;

public final class ExceptionUtil {
	public static void outputException(Throwable ex, StringBuilder sb) {
		sb.append("\r\n\tcause by ").append(ex.toString());
		for (StackTraceElement stack : ex.getStackTrace()) {
			sb.append("\r\n\t  at ").append(stack.toString());
		}
		if (ex.getCause() != null) {
			outputException(ex.getCause(), sb);
		}
	}

	/**
	 * The result starts with a CRLF and tab, since the builder begins empty.
	 */
	public static String getExceptionCauseDetail(Exception ex) {
		StringBuilder sb = new StringBuilder();
		outputException(ex, sb);
		return sb.toString();
	}
}
