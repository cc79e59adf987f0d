package com.gallato.data.lib.api.dataserver;

import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * How the records write their fields: a UUID as SerializationHelper does; a descriptor as event,
 * race (the nil UUID for none) and type, 36 bytes.
 */
public final class Payloads {
	static final int DESCRIPTOR_SIZE = 36;

	private Payloads() {
	}

	public static void putDescriptor(ByteBuffer buff, TypeDescriptor td) {
		SerializationHelper.putUUID(buff, td.getEventId());
		SerializationHelper.putUUID(buff, td.getRaceId() == null ? SerializationHelper.NIL_UUID : td.getRaceId());
		buff.putInt(td.getType());
	}

	public static TypeDescriptor getDescriptor(ByteBuffer buff) {
		UUID event = SerializationHelper.getUUID(buff);
		UUID race = SerializationHelper.getUUID(buff);
		return new TypeDescriptor(event, SerializationHelper.NIL_UUID.equals(race) ? null : race, buff.getInt());
	}

	static byte[] getBytes(ByteBuffer buff, int length) {
		byte[] bytes = new byte[length];
		buff.get(bytes);
		return bytes;
	}
}
