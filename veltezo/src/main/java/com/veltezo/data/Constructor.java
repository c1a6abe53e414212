/*
 * Holds a value that can be set only once. set rejects null and throws on a second call, but it
 * may replace a constructor default before then; get throws if no value exists at all.
 */
package com.veltezo.data;

public final class Constructor<T> {
	private T obj;
	private boolean initiated = false;

	public Constructor() {

	}

	public Constructor(T defaultObj) {
		this.obj = defaultObj;
	}

	public void set(T obj) {
		if (this.initiated) {
			throw new RuntimeException("This const has initiated!");
		}

		if (obj != null) {
			this.obj = obj;
			this.initiated = true;
		} else {
			throw new NullPointerException();
		}
	}

	public T get() {
		if (this.obj == null) {
			throw new NullPointerException();
		}

		return this.obj;
	}

	public boolean isInitiated() {
		return this.initiated;
	}
	
	public String toString() {
		if (obj == null) {
			return "null";
		}
		
		return obj.toString();
	}
}
