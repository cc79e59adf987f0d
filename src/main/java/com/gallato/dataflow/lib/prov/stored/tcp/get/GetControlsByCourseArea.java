package com.gallato.dataflow.lib.prov.stored.tcp.get;

import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Asks for the ids of an event's controls in a course area: event UUID, int course area.
 * Answered by a PutControlsByCourseArea.
 */
public class GetControlsByCourseArea extends AbstractStoredRecord {
	public static final int ID = 0x21000000;

	private final UUID eventId;
	private final int courseAreaId;

	public GetControlsByCourseArea(int refNum, UUID eventId, int courseAreaId) {
		super(ID, refNum);
		this.eventId = eventId;
		this.courseAreaId = courseAreaId;
	}

	public GetControlsByCourseArea(ByteBuffer buff) {
		this(buff.getInt(), SerializationHelper.getUUID(buff), buff.getInt());
	}

	public UUID getEventId() {
		return eventId;
	}

	public int getCourseAreaId() {
		return courseAreaId;
	}

	@Override
	protected int getSize() {
		return 20;
	}

	@Override
	protected void write(ByteBuffer buffer) {
		SerializationHelper.putUUID(buffer, eventId);
		buffer.putInt(courseAreaId);
	}
}
