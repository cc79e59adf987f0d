package com.gallato.util.lib.api.serialize;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Byte layouts shared by the serialized model: a UUID is 16 bytes (most then least significant
 * long); a string is an int byte count, -1 for null, then its UTF-8 bytes.
 */
public final class SerializationHelper {
	/** The nil UUID, written where an id is absent. */
	public static final UUID NIL_UUID = new UUID(0, 0);

	private SerializationHelper() {
	}

	public static void putUUID(ByteBuffer buffer, UUID uuid) {
		buffer.putLong(uuid.getMostSignificantBits());
		buffer.putLong(uuid.getLeastSignificantBits());
	}

	public static UUID getUUID(ByteBuffer buffer) {
		return new UUID(buffer.getLong(), buffer.getLong());
	}

	public static int getStringSize(String string) {
		return 4 + (string == null ? 0 : string.getBytes(StandardCharsets.UTF_8).length);
	}

	public static void putString(ByteBuffer buffer, String string) {
		if (string == null) {
			buffer.putInt(-1);
		} else {
			byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
			buffer.putInt(bytes.length);
			buffer.put(bytes);
		}
	}

	public static String getString(ByteBuffer buffer) {
		int length = buffer.getInt();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
