/*
 * Carries a request for one race of an event. The reading constructor takes the refNum and then
 * the two UUIDs in the order write puts them.
 */
package com.gallato.dataflow.lib.prov.stored.tcp.get;

import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Asks for a race and its event: event UUID, race UUID. Answered by a PutRace.
 */
public class GetRace extends AbstractStoredRecord {
	public static final int ID = 0x20e00000;

	private final UUID eventId;
	private final UUID raceId;

	public GetRace(int refNum, UUID eventId, UUID raceId) {
		super(ID, refNum);
		this.eventId = eventId;
		this.raceId = raceId;
	}

	public GetRace(ByteBuffer buff) {
		// Java evaluates arguments left to right, so the refNum is read first, then the event
		// UUID, then the race UUID.
		this(buff.getInt(), SerializationHelper.getUUID(buff), SerializationHelper.getUUID(buff));
	}

	public UUID getEventId() {
		return eventId;
	}

	public UUID getRaceId() {
		return raceId;
	}

	@Override
	protected int getSize() {
		// This is the two UUIDs that write puts, 16 bytes each; keep it in step with write.
		return 32;
	}

	@Override
	protected void write(ByteBuffer buffer) {
		SerializationHelper.putUUID(buffer, eventId);
		SerializationHelper.putUUID(buffer, raceId);
	}
}
