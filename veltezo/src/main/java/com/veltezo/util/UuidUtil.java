package com.veltezo.util;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class UuidUtil {
	/**
	 * 16 bytes: the most significant long, then the least significant, each big-endian.
	 */
	public static byte[] toBytes(UUID uuid) {
		return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
	}
}
