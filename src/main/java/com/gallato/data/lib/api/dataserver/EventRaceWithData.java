/*
 * Decodes and encodes two UUIDs followed by raw data bytes. The data length is the header's
 * payload length minus the 32 bytes of the two ids.
 */
package com.gallato.data.lib.api.dataserver;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.protocol.RecordInfo;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Data of a race of an event: the event id, the race id and the data bytes.
 */
public class EventRaceWithData implements IRecord {
	public static final int ID = 0x10000000;

	private final UUID eventId;
	private final UUID raceId;
	private final byte[] bytes;

	public EventRaceWithData(RecordInfo header, ByteBuffer buff) {
		this.eventId = SerializationHelper.getUUID(buff);
		this.raceId = SerializationHelper.getUUID(buff);
		// A header length of 40 leaves 8 data bytes. A length under 32 gives a negative size, and
		// Payloads.getBytes throws NegativeArraySizeException.
		this.bytes = Payloads.getBytes(buff, header.getLength() - 32);
	}

	@Override
	public IRecordHeader getHeader() {
		// The length is recomputed from the array, so it always matches what serialize writes.
		return new RecordInfo(ID, 32 + bytes.length);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		SerializationHelper.putUUID(buffer, eventId);
		SerializationHelper.putUUID(buffer, raceId);
		buffer.put(bytes);
	}
}
