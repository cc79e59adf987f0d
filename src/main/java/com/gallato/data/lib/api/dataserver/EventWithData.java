/*
 * Decodes and encodes one UUID followed by raw data bytes. The data length is the header's payload
 * length minus the 16 id bytes; a length of 20 leaves 4.
 */
package com.gallato.data.lib.api.dataserver;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.protocol.RecordInfo;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Data of an event: the event id and the data bytes.
 */
public class EventWithData implements IRecord {
	public static final int ID = 0x11000000;

	private final UUID eventId;
	private final byte[] bytes;

	public EventWithData(RecordInfo header, ByteBuffer buff) {
		this.eventId = SerializationHelper.getUUID(buff);
		// A header length under 16 gives a negative size, and Payloads.getBytes throws
		// NegativeArraySizeException.
		this.bytes = Payloads.getBytes(buff, header.getLength() - 16);
	}

	@Override
	public IRecordHeader getHeader() {
		return new RecordInfo(ID, 16 + bytes.length);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		SerializationHelper.putUUID(buffer, eventId);
		buffer.put(bytes);
	}
}
