/*
 * Returns the control point UUIDs for a course area as a count followed by the UUIDs, and rebuilds
 * the list from a buffer in the same order.
 */
package com.gallato.dataflow.lib.prov.stored.tcp.put;

import com.gallato.dataflow.lib.prov.stored.tcp.AbstractStoredRecord;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Answers a GetControlsByCourseArea: int count, then the control UUIDs.
 */
public class PutControlsByCourseArea extends AbstractStoredRecord {
	public static final int ID = 0x20f00000;

	private final List<UUID> controlPointIds;

	public PutControlsByCourseArea(int refNum, List<UUID> controlPointIds) {
		super(ID, refNum);
		this.controlPointIds = controlPointIds;
	}

	public PutControlsByCourseArea(ByteBuffer buff) {
		this(buff.getInt(), new ArrayList<UUID>());
		// The list was just made by this(...), so the loop fills the final field; a count of zero
		// or less reads nothing.
		for (int n = buff.getInt(); n > 0; n--) {
			controlPointIds.add(SerializationHelper.getUUID(buff));
		}
	}

	public List<UUID> getControlPointIds() {
		return controlPointIds;
	}

	@Override
	protected int getSize() {
		// Example: three controls take 4 + 3 * 16 = 52 bytes.
		return 4 + 16 * controlPointIds.size();
	}

	@Override
	protected void write(ByteBuffer buffer) {
		buffer.putInt(controlPointIds.size());
		for (UUID id : controlPointIds) {
			SerializationHelper.putUUID(buffer, id);
		}
	}
}
