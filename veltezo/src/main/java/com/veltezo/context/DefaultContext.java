/*
 * An empty context: get returns null, set refuses every write, and contains finds nothing.
 */
package com.veltezo.context;

public class DefaultContext implements Context {

	@Override
	public Object get(String property) {
		return null;
	}

	@Override
	public boolean set(String property, Object value) {
		return false;
	}

	@Override
	public boolean contains(String property) {
		return false;
	}
}
