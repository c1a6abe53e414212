/*
 * Backs a context with the caller's map, which is read and written in place. set replaces only
 * keys already present and never adds one, and a null map is refused at construction.
 */
package com.veltezo.context;

import java.util.Map;

public final class MapContext extends DefaultContext {
	private Map<String, Object> map;
	
	public MapContext(Map<String, Object> map) {
		if (map == null) {
			throw new NullPointerException();
		}
		this.map = map;
	}
	
	@Override
	public Object get(String property) {
		return this.map.get(property);
	}
	
	@Override
	public boolean set(String property, Object value) {
		if (!this.map.containsKey(property)) {
			return false;
		}
		
		this.map.put(property, value);
		return true;
	}
	
	@Override
	public boolean contains(String property) {
		return this.map.containsKey(property);
	}
}
