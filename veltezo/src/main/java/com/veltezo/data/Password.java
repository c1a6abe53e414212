/*
 * Stores a password as 16 salt bytes from a UUID plus 16 bytes of an iterated digest, and checks
 * candidates against them. hash joins the UUID, the password and a fixed suffix, runs the bytes
 * through EncryptUtil.MD5 many times, then through Encoding.HEX, and only the first 16 bytes are
 * kept. forSave packs salt and hash into 32 bytes that the byte-array constructor splits back
 * apart.
 */
package com.veltezo.data;

import com.veltezo.security.Encoding;
import com.veltezo.security.EncryptUtil;
import com.veltezo.util.ByteUtil;
import com.veltezo.util.StringUtil;
import com.veltezo.util.UuidUtil;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

public final class Password {
	private byte[] rand;
	private byte[] hash;
	
	public Password(byte[] saved) {
		// Anything other than exactly 32 bytes is refused.
		if (saved.length != 32) {
			throw new RuntimeException();
		}
		
		this.rand = ByteUtil.copyOfRange(saved, 0, 16);
		this.hash = ByteUtil.copyOfRange(saved, 16, 32);
		// forSave leaves the hash bytes zero for an empty password; a hash of hex digits never is
		if (Arrays.equals(this.hash, new byte[16])) {
			this.hash = null;
		}
		
	}
	
	public Password(UUID uuid, String password) {
		// check rebuilds the UUID from these bytes with toUuid, so the salt must survive
		// UuidUtil.toBytes and toUuid unchanged for a stored hash to match.
		this.rand = ByteUtil.copyOfRange(UuidUtil.toBytes(uuid), 0, 16);
		this.hash = ByteUtil.copyOfRange(StringUtil.isEmpty(password) ? null : hash(password, uuid), 0, 16);
	}
	
	public Password(String password) {
		UUID uuid = UUID.randomUUID();
		this.rand = ByteUtil.copyOfRange(UuidUtil.toBytes(uuid), 0, 16);
		// Unlike the UUID constructor, a null or empty password throws here, from hash.
		this.hash = ByteUtil.copyOfRange(hash(password, uuid), 0, 16);
	}
	
	private byte[] hash(String password, UUID uuid) {
		if (password == null || password.length() == 0) {
			throw new RuntimeException("password is empty!");
		}
		
		String s = uuid + "," + password + ", SALT";
		byte[] bytes = EncryptUtil.stringToUtf8(s);
		
		// The round count depends on length: a one-character password runs 59283 + 9 = 59292
		// rounds, and a ten-character one runs exactly 59283.
		int count = 59283 + Math.abs(10 - password.length());
		
		for (int i = 0; i < count; i++) {
			bytes = EncryptUtil.MD5.encrypt(bytes);
		}
		
		return Encoding.HEX.encrypt(bytes);
	}
	
	public boolean check(String password) {
		// With no stored hash, only an empty candidate matches; with a stored hash, an empty
		// candidate always fails.
		if (this.hash == null && StringUtil.isEmpty(password)) {
			return true;
		}
		
		if (this.hash == null && !StringUtil.isEmpty(password)) {
			return false;
		}
		
		if (this.hash != null && StringUtil.isEmpty(password)) {
			return false;
		}
		
		byte[] expected = ByteUtil.copyOfRange(hash(password, toUuid(this.rand)), 0, 16);
		
		// MessageDigest.isEqual does not stop at the first differing byte.
		return MessageDigest.isEqual(expected, this.hash);
	}
	
	private static UUID toUuid(byte[] bytes) {
		long msb = 0;
		long lsb = 0;
		// Bytes 0 to 7 become the most significant half and bytes 8 to 15 the least, each read
		// big-endian.
		for (int i = 0; i < 8; i++) {
			msb = (msb << 8) | (bytes[i] & 0xff);
		}
		for (int i = 8; i < 16; i++) {
			lsb = (lsb << 8) | (bytes[i] & 0xff);
		}
		return new UUID(msb, lsb);
	}
	
	/**
	 * 保存密码信息
	 */
	public byte[] forSave() {
		// 16 + 16 = 32
		byte[] bytes = new byte[32];
		
		for (int i = 0; i < this.rand.length; i++) {
			bytes[i] = this.rand[i];
		}
		
		int i = this.rand.length;
		
		// With no hash the loop never runs, and bytes 16 to 31 stay zero.
		for (int j = 0; this.hash != null && j < this.hash.length; j++) {
			bytes[i] = this.hash[j];
			
			i++;
		}
		
		return bytes;
	}
	
	public static void main(String[] args) {
		Password pwd = new Password("s");
		byte[] saved = pwd.forSave();
		
		Password other = new Password(saved);
		
		System.out.println(other.check("s"));
	}
}
