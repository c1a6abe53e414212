/*
 * Layers two contexts: ctx1 is asked first and ctx2 answers only when ctx1 does not, for get, set
 * and contains alike. The other constructors build ctx1 from a map or an array.
 */
package com.veltezo.context;

import java.util.Map;

public class WrapperContext implements Context {
	private Context ctx1;
	private Context ctx2;
	
	public WrapperContext(Map<String, Object> data, Context ctx2) {
		this.ctx1 = new MapContext(data);
		this.ctx2 = ctx2;
	}
	
	public WrapperContext(Context ctx1, Context ctx2) {
		this.ctx1 = ctx1;
		this.ctx2 = ctx2;
	}
	
	public WrapperContext(Object[] array, Context ctx2) {
		this.ctx1 = new ArrayContext(array);
		this.ctx2 = ctx2;
	}
	
	public Context getCtx1() {
		return ctx1;
	}
	
	public Context getCtx2() {
		return ctx2;
	}
	
	@Override
	public Object get(String property) {
		// A null from ctx1 counts as missing, so a key that is present in ctx1 but holds null is
		// read from ctx2.
		Object v = ctx1.get(property);
		if (v != null) {
			return v;
		}
		
		return ctx2.get(property);
	}
	
	@Override
	public boolean set(String property, Object value) {
		if (ctx1.set(property, value)) {
			return true;
		}
		
		return ctx2.set(property, value);
	}
	
	@Override
	public boolean contains(String property) {
		if (ctx1.contains(property)) {
			return true;
		}
		
		return ctx2.contains(property);
	}
}
