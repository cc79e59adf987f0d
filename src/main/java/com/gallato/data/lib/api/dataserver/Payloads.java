package com.gallato.data.lib.api.dataserver;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * How the records of this package write their fields: a UUID as two longs; a descriptor as event,
 * race (the nil UUID for none) and type, 36 bytes.
 */
final class Payloads {
	static final int DESCRIPTOR_SIZE = 36;

	private static final UUID NONE = new UUID(0, 0);

	private Payloads() {
	}

	static void putUUID(ByteBuffer buff, UUID id) {
		buff.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
	}

	static UUID getUUID(ByteBuffer buff) {
		return new UUID(buff.getLong(), buff.getLong());
	}

	static void putDescriptor(ByteBuffer buff, TypeDescriptor td) {
		putUUID(buff, td.getEventId());
		putUUID(buff, td.getRaceId() == null ? NONE : td.getRaceId());
		buff.putInt(td.getType());
	}

	static TypeDescriptor getDescriptor(ByteBuffer buff) {
		UUID event = getUUID(buff);
		UUID race = getUUID(buff);
		return new TypeDescriptor(event, NONE.equals(race) ? null : race, buff.getInt());
	}

	static byte[] getBytes(ByteBuffer buff, int length) {
		byte[] bytes = new byte[length];
		buff.get(bytes);
		return bytes;
	}
}
