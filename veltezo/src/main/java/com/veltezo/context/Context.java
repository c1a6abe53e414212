/*
 * Declares the lookup, update and presence check that each context type provides.
 */
package com.veltezo.context;

public interface Context {
	public static final String TO_TEXT = "to_text";
	public Object get(String property);
	public boolean set(String property, Object value);
	public boolean contains(String property);
}
