/*
 * Checks that a password rebuilt from its forSave form still accepts the right text and rejects
 * others, that an empty password is refused without a UUID but allowed with one, and that MD5 plus
 * hex encoding gives the standard digest of "abc".
 */
package com.veltezo.data;

import static org.junit.Assert.*;

import java.util.UUID;

import org.junit.Test;

import com.veltezo.security.Encoding;
import com.veltezo.security.EncryptUtil;

public class PasswordTest {
	@Test
	public void savedPasswordChecksAgain() {
		Password saved = new Password(new Password("s").forSave());
		assertTrue(saved.check("s"));
		assertFalse(saved.check("t"));
		assertFalse(saved.check(""));
	}

	@Test
	public void emptyPassword() {
		try {
			new Password("");
			fail();
		} catch (RuntimeException e) {
			assertEquals("password is empty!", e.getMessage());
		}
		Password p = new Password(UUID.randomUUID(), "");
		assertTrue(p.check(""));
		assertFalse(p.check("s"));
		Password saved = new Password(p.forSave());
		assertTrue(saved.check(""));
		assertFalse(saved.check("s"));
	}

	@Test
	public void md5HexVector() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72",
				new String(Encoding.HEX.encrypt(EncryptUtil.MD5.encrypt(EncryptUtil.stringToUtf8("abc")))));
	}
}
