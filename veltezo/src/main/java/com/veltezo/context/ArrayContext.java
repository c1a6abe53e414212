/*
 * Exposes an array of at most ten values as a context whose property names are positions: "3",
 * "v3" and "V3" all mean index 3. The static map turns a name into its index. parse returns -1 for
 * unknown names and for indexes past the array's end, and get, contains and set all treat -1 as
 * absent.
 */
package com.veltezo.context;

import java.util.HashMap;

public final class ArrayContext implements Context {
	private Object[] args;
	
	private static final HashMap<String, Integer> map = new HashMap<String, Integer>(32);
	
	static {
		for (int i = 0; i < 10; i++) {
			map.put(String.valueOf(i), i);
		}
		
		for (int i = 0; i < 10; i++) {
			map.put("v" + i, i);
		}
		
		for (int i = 0; i < 10; i++) {
			map.put("V" + i, i);
		}
	}
	
	public ArrayContext(Object[] args) {
		if (args == null) {
			this.args = new Object[0];
		} else {
			// The array is kept as given, not copied, so set writes into the caller's array.
			this.args = args;
		}
		
		if (this.args.length > 10) {
			throw new RuntimeException("argument's count is greater than 10.");
		}
	}
	
	public Object get(String property) {
		int i = parse(this.args, property);
		return i < 0 ? null : this.args[i];
	}
	
	public boolean contains(String property) {
		int i = parse(this.args, property);
		if (i >= 0) {
			return true;
		}
		
		return false;
	}
	
	public boolean set(String property, Object value) {
		int i = parse(this.args, property);
		if (i < 0 || i >= this.args.length) {
			return false;
		}
		
		this.args[i] = value;
		
		return true;
	}
	
	public static int parse(Object[] args, String name) {
		if (args.length == 0) {
			return -1;
		}
		
		Integer i = map.get(name);
		if (i == null) {
			return -1;
		}
		
		return args.length > i ? i : -1;
	}
	
	public static boolean isNumberIndex(String name) {
		return map.containsKey(name);
	}
}
