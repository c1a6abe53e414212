/*
 * Pins down get, set and contains for three contexts. A map-backed one updates only keys already
 * present. An array-backed one resolves indexes written as "0", "v0" or "V0". A wrapper tries its
 * map first and then another context.
 */
package com.veltezo.context;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ContextTest {
	@Test
	public void mapContextSetsOnlyExistingKeys() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("a", 1);
		MapContext ctx = new MapContext(map);
		assertTrue(ctx.set("a", 2));
		// set on an absent key returns false and adds nothing.
		assertFalse(ctx.set("b", 3));
		assertEquals(2, ctx.get("a"));
		assertFalse(ctx.contains("b"));
	}

	@Test
	public void arrayContextResolvesIndexNames() {
		Object[] args = { "x", "y" };
		ArrayContext ctx = new ArrayContext(args);
		assertEquals("x", ctx.get("0"));
		assertEquals("y", ctx.get("v1"));
		assertEquals("y", ctx.get("V1"));
		// An out-of-range index gives null from get and false from contains and set, and names
		// that are not index forms are never found.
		assertNull(ctx.get("2"));
		assertFalse(ctx.contains("v2"));
		assertFalse(ctx.contains("a"));
		// set writes through to the caller's array.
		assertTrue(ctx.set("V0", "z"));
		assertEquals("z", args[0]);
		assertFalse(ctx.set("3", "z"));
	}

	@Test(expected = RuntimeException.class)
	public void arrayContextRejectsMoreThanTenArguments() {
		// Eleven arguments are rejected at construction, so ten is the most allowed.
		new ArrayContext(new Object[11]);
	}

	@Test
	public void wrapperContextFallsThroughToSecond() {
		Map<String, Object> map = new HashMap<String, Object>();
		// A key mapped to null still counts as contained.
		map.put("a", null);
		WrapperContext ctx = new WrapperContext(map, new ArrayContext(new Object[] { "x" }));
		assertEquals("x", ctx.get("0"));
		assertTrue(ctx.contains("a"));
		assertTrue(ctx.contains("v0"));
		assertTrue(ctx.set("a", "m"));
		assertEquals("m", ctx.get("a"));
		// "0" is not in the map, so set falls through to the array context.
		assertTrue(ctx.set("0", "y"));
		assertEquals("y", ctx.get("v0"));
		assertFalse(ctx.set("b", "n"));
	}
}
