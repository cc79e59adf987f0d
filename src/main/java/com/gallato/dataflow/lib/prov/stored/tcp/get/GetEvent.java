/*
 * Request for one event; its payload is an int refNum then the event's 16-byte UUID, 20 bytes in
 * all, as getHeader reports 4 + getSize.
 */
package com.gallato.dataflow.lib.prov.stored.tcp.get;

import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Asks for an event: its UUID. Answered by a PutEvent.
 */
public class GetEvent extends AbstractStoredRecord {
	public static final int ID = 0x20b00000;

	private final UUID eventId;

	public GetEvent(int refNum, UUID eventId) {
		super(ID, refNum);
		this.eventId = eventId;
	}

	public GetEvent(ByteBuffer buff) {
		// Java evaluates arguments left to right, so refNum is read before the UUID, the order in
		// which serialize writes them.
		this(buff.getInt(), SerializationHelper.getUUID(buff));
	}

	public UUID getEventId() {
		return eventId;
	}

	@Override
	protected int getSize() {
		return 16;
	}

	@Override
	protected void write(ByteBuffer buffer) {
		SerializationHelper.putUUID(buffer, eventId);
	}
}
