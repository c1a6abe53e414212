/*
 * Checks a holder that takes a non-null value exactly once: get before set and set(null) both
 * throw NullPointerException, and a second set throws while the first value stays.
 */
package com.veltezo.data;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConstructorTest {
	@Test
	public void setsOnce() {
		Constructor<String> c = new Constructor<String>();
		try {
			c.get();
			fail();
		} catch (NullPointerException e) {
		}
		try {
			c.set(null);
			fail();
		} catch (NullPointerException e) {
		}
		c.set("a");
		assertEquals("a", c.get());
		try {
			c.set("b");
			fail();
		} catch (RuntimeException e) {
			assertEquals("This const has initiated!", e.getMessage());
		}
		assertEquals("a", c.get());
	}
}
